/*
 * Exercises the storage helpers on temporary folders: unpacking a zip, copying and deleting folder
 * trees, and the user-data layout of ZombieDataManager, where saved pictures are dated folders and
 * one working folder holds the picture being edited. Each ZombieDataManager test first points the
 * static mainStoragePath at its own temporary root, because that path is shared state.
 */
package brivador.zombies.zombiecamera.datamanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static void write(File file, String text) throws IOException {
        // Parent folders are made first so nested paths such as nested/effect can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Entries ending in a slash become empty folder entries; every other entry stores its own name
     * as content, so a file read back shows which entry it came from.
     */
    private static void zip(File zipFile, String... entries) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                if (!entry.endsWith("/")) {
                    out.write(entry.getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
    }

    @Test
    public void unpackZipNeedsEachFoldersEntryBeforeItsFiles() throws Exception {
        File dir = temp.newFolder("blazar");
        zip(new File(dir, "assets.zip"), "videosound/", "videosound/a.mp4", "mesh.bin");

        // The folder is passed with a trailing slash and the zip name separately; the videosound/
        // entry comes before its file, so the unpack returns true and progress reaches 100.
        assertTrue(ZombieStorageHelper.unpackZip(dir + "/", "assets.zip"));
        assertEquals("videosound/a.mp4", read(new File(dir, "videosound/a.mp4")));
        assertEquals("mesh.bin", read(new File(dir, "mesh.bin")));
        assertEquals(100, ZombieStorageHelper.getProgress());

        File other = temp.newFolder("other");
        zip(new File(other, "assets.zip"), "sound/a.mp4");
        // This zip has sound/a.mp4 with no sound/ entry before it, so the unpack returns false.
        assertFalse(ZombieStorageHelper.unpackZip(other + "/", "assets.zip"));
    }

    @Test
    public void copyDirPutsEveryFileOfTheTreeIntoTheTargetAndDeleteRecursiveRemovesATree() throws Exception {
        File from = temp.newFolder("from");
        write(new File(from, "fats.png"), "thumb");
        write(new File(from, "nested/effect"), "effect");
        File to = new File(temp.getRoot(), "to");

        // The target does not exist yet; the copy creates it and puts every file at its top level,
        // so nested/effect becomes to/effect and no nested folder appears.
        ZombieStorageHelper.copyDir(from, to);

        assertEquals("thumb", read(new File(to, "fats.png")));
        assertEquals("effect", read(new File(to, "effect")));
        assertFalse(new File(to, "nested").exists());

        assertTrue(ZombieStorageHelper.deleteRecursive(from));
        assertFalse(from.exists());
        // Deleting a folder that is already gone returns false.
        assertFalse(ZombieStorageHelper.deleteRecursive(from));
    }

    @Test
    public void imageDirsAreListedNewestFirstAndNullWithoutTheFolder() throws Exception {
        ZombieDataManager.mainStoragePath = temp.getRoot().toString();
        // Before mkdirsForUserData the images folder is missing, so the listing is null rather
        // than empty.
        assertNull(ZombieDataManager.getAllImageDirs());

        ZombieDataManager.mkdirsForUserData();
        new File(ZombieDataManager.getImagesPath(), "2026-01-05_10-00-00_11").mkdirs();
        new File(ZombieDataManager.getImagesPath(), "2026-03-01_09-30-00_42").mkdirs();

        // DummyDir comes first, then the dated folders by name, newest first.
        File[] dirs = ZombieDataManager.getAllImageDirs();
        assertArrayEquals(new String[] {"DummyDir", "2026-03-01_09-30-00_42", "2026-01-05_10-00-00_11"},
                new String[] {dirs[0].getName(), dirs[1].getName(), dirs[2].getName()});
    }

    @Test
    public void theWorkingImageIsSavedIntoANewFolderAndLoadedBackFromOne() throws Exception {
        ZombieDataManager.mainStoragePath = temp.getRoot().toString();
        ZombieDataManager.mkdirsForUserData();
        File working = new File(ZombieDataManager.getWorkingImagePath());
        write(new File(working, "fats.png"), "thumb");

        // Saving moves the working folder's content into a new folder named by date, time and two
        // more digits and returns its path; the working folder is left empty.
        String saved = ZombieDataManager.saveWorkingImage();

        File[] dirs = ZombieDataManager.getAllImageDirs();
        assertEquals(2, dirs.length);
        assertEquals(dirs[1].getPath(), saved);
        assertTrue(dirs[1].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d_\\d\\d"));
        assertEquals("thumb", read(new File(dirs[1], "fats.png")));
        assertEquals(0, working.list().length);

        write(new File(working, "stale.png"), "old");
        // Loading clears the working folder first, so stale.png is gone and only the saved
        // fats.png is copied in.
        ZombieDataManager.loadWorkingImage(dirs[1].toString());
        assertArrayEquals(new String[] {"fats.png"}, working.list());
    }
}
