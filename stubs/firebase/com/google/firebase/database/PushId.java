// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which needs
// Google's servers: makes push() keys, 20 characters that sort in creation order (8 for the
// milliseconds, 12 random ones that count up within the same millisecond).
package com.google.firebase.database;

import java.security.SecureRandom;

final class PushId {

    private static final String ALPHABET =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int[] lastRandom = new int[12];
    private static long lastTime = -1;

    private PushId() {
    }

    static synchronized String next() {
        long now = Math.max(System.currentTimeMillis(), lastTime);
        if (now == lastTime) {
            // Same millisecond: count up so the key still sorts after the previous one.
            int i = lastRandom.length - 1;
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i] = 0;
                i--;
            }
            if (i >= 0) {
                lastRandom[i]++;
            } else {
                now++;
            }
        } else {
            for (int i = 0; i < lastRandom.length; i++) {
                lastRandom[i] = RANDOM.nextInt(64);
            }
        }
        lastTime = now;
        char[] key = new char[20];
        long time = now;
        for (int i = 7; i >= 0; i--) {
            key[i] = ALPHABET.charAt((int) (time % 64));
            time /= 64;
        }
        for (int i = 0; i < 12; i++) {
            key[8 + i] = ALPHABET.charAt(lastRandom[i]);
        }
        return new String(key);
    }
}
