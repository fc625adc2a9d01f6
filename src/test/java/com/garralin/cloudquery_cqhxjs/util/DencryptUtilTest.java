/*
 * Exercises DencryptUtil on files and on byte arrays. A generated video is encrypted into one
 * folder, decrypted into another and compared byte for byte, and mission-style JSON bytes
 * round-trip through encrypt and decrypt into buffers the caller sizes. Each call returns a
 * boolean and writes its failure reason into a StringBuffer that the asserts then read.
 */
package com.garralin.cloudquery_cqhxjs.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Map job 13: mission data and evidence videos are kept encrypted (MissionDbManager, MissionDetailMgr)
 * and decrypted for reading and playing (MissionExcelWriter, VideoViewActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class DencryptUtilTest {
    /**
     * Every encryption and its matching decryption use this key; only the wrong-key check passes
     * another.
     */
    private static final String KEY = "3f2a9c0d5b7e41c8a6d2e9f0b1c3d4e5";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anEncryptedVideoFileDecryptsToTheOriginal() throws Exception {
        // The varying byte pattern means a decrypted copy can only equal it if every byte
        // round-trips, not because both are zero-filled or constant.
        byte[] video = new byte[70000];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 31 + i / 7);
        }
        File src = tmp.newFile("evidence.mp4");
        Files.write(src.toPath(), video);
        File encDir = tmp.newFolder("video");
        File playDir = tmp.newFolder("temp");
        // Passed as the assertion message, so a failing call's reason shows in the test report.
        StringBuffer err = new StringBuffer();

        assertTrue(err.toString(), DencryptUtil.encryptFile(src.getPath(), encDir.getPath(), "evidence.mp4", KEY, err));
        byte[] stored = Files.readAllBytes(new File(encDir, "evidence.mp4").toPath());
        // The stored file has exactly the video's length, so the cipher adds no header or padding,
        // yet its bytes differ from the plain video.
        assertEquals(video.length, stored.length);
        assertFalse("the stored file is not the plain video", Arrays.equals(video, stored));

        assertTrue(err.toString(), DencryptUtil.decryptFile(new File(encDir, "evidence.mp4").getPath(), playDir.getPath(),
                "evidence.mp4", KEY, err));
        assertArrayEquals(video, Files.readAllBytes(new File(playDir, "evidence.mp4").toPath()));

        // another key does not give the video back
        assertTrue(DencryptUtil.decryptFile(new File(encDir, "evidence.mp4").getPath(), playDir.getPath(), "wrong.mp4",
                "another key", err));
        // The wrong-key decryptFile above still returns true, so a bad key shows only as output
        // bytes that differ from the video.
        assertFalse(Arrays.equals(video, Files.readAllBytes(new File(playDir, "wrong.mp4").toPath())));
    }

    @Test
    public void missionDataRoundTripsAndBadArgumentsAreRefused() {
        byte[] data = "{\"shape\":\"POLYGON((106.45 29.56,106.451 29.56,106.451 29.561,106.45 29.56))\",\"name\":\"宅基地\"}"
                .getBytes(StandardCharsets.UTF_8);
        // dest must be exactly as long as the source; a buffer one byte shorter is refused below.
        byte[] crypt = new byte[data.length];
        StringBuffer err = new StringBuffer();
        assertTrue(DencryptUtil.encrypt(data, KEY, crypt, err));
        byte[] plain = new byte[crypt.length];
        assertTrue(DencryptUtil.decrypt(crypt, KEY, plain, err));
        assertArrayEquals(data, plain);

        assertFalse(DencryptUtil.encrypt(data, KEY, new byte[data.length - 1], err));
        // The whole string is compared, so each failing call replaces the text in err rather than
        // appending to it.
        assertEquals("the length of dest should equal to the length of source!", err.toString());
        assertFalse(DencryptUtil.decrypt(crypt, null, plain, err));
        assertEquals("source or key or dest cannot be null!", err.toString());
        // A missing source fails before anything is written, so no x.mp4 appears in the target
        // folder.
        assertFalse(DencryptUtil.encryptFile(new File(tmp.getRoot(), "missing.mp4").getPath(), tmp.getRoot().getPath(),
                "x.mp4", KEY, err));
        assertEquals("encrypt: get source file layerPic failed!", err.toString());
        assertFalse(new File(tmp.getRoot(), "x.mp4").exists());
    }
}
