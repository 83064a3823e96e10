// Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage), which needs
// Google's servers: files kept on disk under
// <java.io.tmpdir>/firebase-storage-standin/run-<random>/<path>, one folder per JVM, deleted when
// the JVM exits.
package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    /**
     * Needs no FirebaseApp here, unlike the library, whose getInstance() throws
     * IllegalStateException when the default app is not initialized.
     */
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            try {
                Path base = new File(System.getProperty("java.io.tmpdir"), "firebase-storage-standin").toPath();
                Files.createDirectories(base);
                Path run = Files.createTempDirectory(base, "run-");
                Runtime.getRuntime().addShutdownHook(new Thread(() -> deleteTree(run)));
                instance = new FirebaseStorage(run.toFile());
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot create the storage folder", e);
            }
        }
        return instance;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    File fileFor(String path) {
        return new File(root, path);
    }

    private static void deleteTree(Path dir) {
        try (Stream<Path> paths = Files.walk(dir)) {
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
            // best effort at exit
        }
    }
}
