/*
 * Runs under Robolectric so that the uploads can use the application's cache directory. The first
 * test registers a user with code 001, uploads a picture with code 011 and a voice with code 014,
 * and reads each stored file back through the URL in its reply with baiDuLocation.get. The other
 * tests check that get gives null on a missing page or an unreachable host, and that
 * StringUtils.deleteEndSpace trims only the end of a string.
 */
package com.torroren.mishu.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.torroren.mishu.TestServer;
import com.torroren.mishu.domain.MyAppData;

/** The public utilities: the picture and voice uploads, the plain GET, StringUtils. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	private static File write(File dir, String name, String content) throws Exception {
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(content.getBytes("UTF-8"));
		}
		return f;
	}

	@Test
	public void theUploadsReachTheServerAndGiveBackItsReplyWithTheStoredFile() throws Exception {
		TestServer.start();
		// The USERID in the registration reply names the uploader for both uploads.
		String uid = new JSONObject(ConnectUtils.Post_Myparams(
				new JSONObject().put("USERIMEI", MyAppData.PhoneIMEI).toString(), "001")).getString("USERID");
		File dir = RuntimeEnvironment.getApplication().getCacheDir();

		JSONObject pic = new JSONObject(UpLoadImg.SocketMyPic(write(dir, "head.jpg", "JPEG head").getPath(), uid, "011"));
		assertEquals(1, pic.getInt("Recode"));
		assertEquals("JPEG head", baiDuLocation.get(pic.getString("PHOTOFILE")));

		File voices = new File(dir, "voices");
		voices.mkdirs();
		write(voices, "morning.amr", "AMR voice");
		// The voice upload takes the folder and the file name as separate arguments.
		JSONObject voice = new JSONObject(UploadVoice.SocketMyVoice(voices.getPath(), "morning.amr", uid, "014", "早安", 1));
		assertEquals(1, voice.getInt("Recode"));
		assertEquals("AMR voice", baiDuLocation.get(voice.getString("SPEECHFILE")));
	}

	@Test
	public void getGivesNullWhenThePageIsMissingOrTheServerUnreachable() throws Exception {
		assertNull(baiDuLocation.get(TestServer.start().url() + "/files/none.png"));
		// Port 1 is expected to refuse the connection.
		assertNull(baiDuLocation.get("http://127.0.0.1:1/"));
	}

	@Test
	public void deleteEndSpaceStripsTrailingSpacesAndNewlinesOnly() {
		assertEquals("  记得 带伞", StringUtils.deleteEndSpace("  记得 带伞 \n \n"));
		assertEquals("带伞", StringUtils.deleteEndSpace("带伞"));
		// A string of only spaces and newlines trims to the empty string, not to null.
		assertEquals("", StringUtils.deleteEndSpace(" \n "));
	}
}
