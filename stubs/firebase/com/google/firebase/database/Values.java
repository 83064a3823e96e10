// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which needs
// Google's servers: paths, key order, and the conversions between Java values and tree nodes.
// A node is null (absent), String, Long (whole numbers), Double, Boolean, or an unmodifiable
// SortedMap in Firebase key order; empty maps never stay in the tree.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

final class Values {

    private Values() {
    }

    // ---- keys and paths ----

    /** Integer-like keys first (by number), then the other keys as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = intKey(a);
        Integer ib = intKey(b);
        if (ia != null && ib != null) {
            return Integer.compare(ia, ib);
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    };

    /** The key as a 32-bit integer when it is written like one ("0", "17", "-3"), else null. */
    static Integer intKey(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }

    static String[] segments(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[0]);
    }

    /** base joined with a relative path of one or more segments, each one checked. */
    static String join(String base, String relative) {
        if (relative == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        StringBuilder sb = new StringBuilder(base);
        for (String segment : segments(relative)) {
            checkKey(segment, relative);
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(segment);
        }
        return sb.toString();
    }

    static void checkKey(String key, String context) {
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c < 0x20 || c == 0x7f) {
                throw new DatabaseException("Invalid Firebase Database path: " + context
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
        }
    }

    static boolean isAncestorOrSame(String ancestor, String path) {
        return ancestor.isEmpty() || path.equals(ancestor) || path.startsWith(ancestor + "/");
    }

    // ---- tree access ----

    static Object get(Object node, String[] segments) {
        for (String segment : segments) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    /** A copy of node with value at segments[from..]; maps on the way are copied, not changed. */
    static Object put(Object node, String[] segments, int from, Object value) {
        if (from == segments.length) {
            return value;
        }
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                children.put((String) e.getKey(), e.getValue());
            }
        }
        Object child = put(children.get(segments[from]), segments, from + 1, value);
        if (child == null) {
            children.remove(segments[from]);
        } else {
            children.put(segments[from], child);
        }
        return freeze(children);
    }

    private static Object freeze(TreeMap<String, Object> children) {
        return children.isEmpty() ? null : Collections.unmodifiableSortedMap(children);
    }

    @SuppressWarnings("unchecked")
    static SortedMap<String, Object> children(Object node) {
        if (node instanceof SortedMap) {
            return (SortedMap<String, Object>) node;
        }
        return Collections.emptySortedMap();
    }

    // ---- Java value -> node ----

    static Object toNode(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                throw new DatabaseException("Invalid number: " + d);
            }
            long whole = (long) d;
            return whole == d ? (Object) whole : (Object) d;
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                return now;
            }
            TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : map.entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Only Maps with String keys are supported, but found "
                            + e.getKey());
                }
                String key = (String) e.getKey();
                checkKey(key, key);
                putChild(children, key, toNode(e.getValue(), now));
            }
            return freeze(children);
        }
        // Any Collection, a Set included, is stored here under indexes in iteration order, whereas
        // Firebase serializes only Lists and throws for other Collections.
        if (value instanceof Collection) {
            TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
            int index = 0;
            for (Object item : (Collection<?>) value) {
                putChild(children, String.valueOf(index++), toNode(item, now));
            }
            return freeze(children);
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Character || value.getClass().isArray()) {
            throw new DatabaseException("Values of type " + value.getClass().getName()
                    + " are not supported; use String or List");
        }
        return beanToNode(value, now);
    }

    private static void putChild(TreeMap<String, Object> children, String key, Object child) {
        if (child != null) {
            children.put(key, child);
        }
    }

    private static Object beanToNode(Object bean, long now) {
        Map<String, Object> properties = new LinkedHashMap<>();
        // Annotations such as @Exclude and @PropertyName are not read here, unlike Firebase, which
        // skips excluded properties and stores annotated ones under their given names.
        for (Method m : bean.getClass().getMethods()) {
            String property = getterProperty(m);
            if (property != null) {
                properties.put(property, invoke(m, bean));
            }
        }
        for (Field f : bean.getClass().getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                try {
                    properties.put(f.getName(), f.get(bean));
                } catch (IllegalAccessException e) {
                    throw new DatabaseException("Cannot read " + f, e);
                }
            }
        }
        if (properties.isEmpty()) {
            throw new DatabaseException("No properties to serialize found on class "
                    + bean.getClass().getName());
        }
        return toNode(properties, now);
    }

    private static String getterProperty(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0
                || m.getDeclaringClass() == Object.class || m.getReturnType() == void.class) {
            return null;
        }
        String name = m.getName();
        if (name.startsWith("get") && name.length() > 3) {
            return decapitalize(name.substring(3));
        }
        if (name.startsWith("is") && name.length() > 2
                && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
            return decapitalize(name.substring(2));
        }
        return null;
    }

    private static String decapitalize(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    private static Object invoke(Method m, Object target, Object... args) {
        try {
            return m.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Cannot call " + m, e);
        }
    }

    // ---- node -> Java value ----

    /** Maps become HashMaps, or ArrayLists when every key is an index and most are used. */
    static Object toJava(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> children = children(node);
        int max = -1;
        boolean indexes = true;
        for (String key : children.keySet()) {
            Integer index = intKey(key);
            if (index == null || index < 0) {
                indexes = false;
                break;
            }
            max = Math.max(max, index);
        }
        if (indexes && max < 2 * children.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> e : children.entrySet()) {
                list.set(Integer.parseInt(e.getKey()), toJava(e.getValue()));
            }
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> e : children.entrySet()) {
            map.put(e.getKey(), toJava(e.getValue()));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    static <T> T toType(Object node, Class<T> type) {
        return (T) convert(node, type);
    }

    private static Object convert(Object node, Type type) {
        if (node == null) {
            return null;
        }
        Class<?> raw = rawClass(type);
        if (raw == Object.class) {
            return toJava(node);
        }
        if (raw == String.class) {
            if (node instanceof String) {
                return node;
            }
            throw cannotConvert(node, raw);
        }
        if (raw == Boolean.class || raw == boolean.class) {
            if (node instanceof Boolean) {
                return node;
            }
            throw cannotConvert(node, raw);
        }
        if (isNumberType(raw)) {
            return convertNumber(node, raw);
        }
        // A node whose keys are list indexes is still read here as a Map keyed "0", "1" and so on,
        // whereas Firebase first turns such a node into a List and then fails to read it as a Map.
        if (Map.class.isAssignableFrom(raw)) {
            if (!(node instanceof Map)) {
                throw cannotConvert(node, raw);
            }
            Type valueType = typeArgument(type, 1);
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> e : children(node).entrySet()) {
                map.put(e.getKey(), convert(e.getValue(), valueType));
            }
            return map;
        }
        if (List.class.isAssignableFrom(raw) || raw == Collection.class) {
            Object plain = toJava(node);
            if (!(plain instanceof List)) {
                throw cannotConvert(node, raw);
            }
            Type itemType = typeArgument(type, 0);
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) plain) {
                list.add(item == null ? null : convert(toNode(item, 0), itemType));
            }
            return list;
        }
        if (raw.isEnum()) {
            if (!(node instanceof String)) {
                throw cannotConvert(node, raw);
            }
            for (Object constant : raw.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(node)) {
                    return constant;
                }
            }
            throw new DatabaseException("No enum constant " + raw.getName() + "." + node);
        }
        if (!(node instanceof Map)) {
            throw cannotConvert(node, raw);
        }
        return toBean(children(node), raw);
    }

    private static boolean isNumberType(Class<?> c) {
        return c == Long.class || c == long.class || c == Integer.class || c == int.class
                || c == Double.class || c == double.class || c == Float.class || c == float.class
                || c == Number.class;
    }

    private static Object convertNumber(Object node, Class<?> c) {
        if (!(node instanceof Number)) {
            throw cannotConvert(node, c);
        }
        Number n = (Number) node;
        if (c == Number.class) {
            return n;
        }
        if (c == Double.class || c == double.class) {
            return n.doubleValue();
        }
        if (c == Float.class || c == float.class) {
            return n.floatValue();
        }
        double d = n.doubleValue();
        if (c == Long.class || c == long.class) {
            if (n instanceof Long) {
                return n;
            }
            if (d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) {
                return n.longValue();
            }
        } else if (d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
            return n.intValue();
        }
        throw new DatabaseException("Numeric value out of range for " + c.getName() + ": " + n);
    }

    private static Object toBean(Map<String, Object> children, Class<?> type) {
        Object bean;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + type.getName()
                    + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Cannot create " + type.getName(), e);
        }
        for (Map.Entry<String, Object> e : children.entrySet()) {
            String property = e.getKey();
            Method setter = findSetter(type, property);
            if (setter != null) {
                Type paramType = setter.getGenericParameterTypes()[0];
                invoke(setter, bean, convert(e.getValue(), paramType));
                continue;
            }
            Field field = findField(type, property);
            if (field != null) {
                try {
                    field.setAccessible(true);
                    field.set(bean, convert(e.getValue(), field.getGenericType()));
                } catch (IllegalAccessException ex) {
                    throw new DatabaseException("Cannot set " + field, ex);
                }
            }
            // No setter or field: the value is ignored, as Firebase does (it only logs a warning).
        }
        return bean;
    }

    private static Method findSetter(Class<?> type, String property) {
        for (Method m : type.getMethods()) {
            if (!Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 1
                    && m.getName().equalsIgnoreCase("set" + property)) {
                return m;
            }
        }
        return null;
    }

    /** A public field, or any field that has a public getter (as Firebase allows). */
    private static Field findField(Class<?> type, String property) {
        boolean hasGetter = false;
        for (Method m : type.getMethods()) {
            String getter = getterProperty(m);
            if (getter != null && getter.equalsIgnoreCase(property)) {
                hasGetter = true;
            }
        }
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (f.getName().equals(property) && !Modifier.isStatic(mod) && !Modifier.isFinal(mod)
                        && (Modifier.isPublic(mod) || hasGetter)) {
                    return f;
                }
            }
        }
        return null;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length) {
                return args[index];
            }
        }
        return Object.class;
    }

    private static DatabaseException cannotConvert(Object node, Class<?> type) {
        return new DatabaseException("Failed to convert value of type "
                + toJava(node).getClass().getName() + " to " + type.getName());
    }
}
