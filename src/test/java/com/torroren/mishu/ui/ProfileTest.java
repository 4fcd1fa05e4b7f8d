/*
 * Drives the profile screen under Robolectric against the local test server, starting from a
 * freshly registered account each time. Each test builds PersonInfoActivity, waits until its
 * nickname text is filled, then starts child screens from it. The editor helper checks the intent
 * the profile started and builds the child from that same intent. The save helper clicks the
 * child's button, waits until it finishes and passes its result code and data back to the profile.
 * The checks cover the profile's views and fields, the "userInfo" preferences, and what a second
 * profile screen or a download from the server returns.
 */
package com.torroren.mishu.ui;

import static com.torroren.mishu.ui.AccountTest.click;
import static com.torroren.mishu.ui.AccountTest.next;
import static com.torroren.mishu.ui.AccountTest.nextIntent;
import static com.torroren.mishu.ui.AccountTest.text;
import static com.torroren.mishu.ui.AccountTest.toast;
import static com.torroren.mishu.ui.AccountTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torroren.mishu.MyApplication;
import com.torroren.mishu.R;
import com.torroren.mishu.TestServer;
import com.torroren.mishu.adapter.ListenVoiceClickListener;
import com.torroren.mishu.utils.Constants;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.torroren.mishu.utils.UploadVoice;

/** D8: the profile (010), its editors (006), the avatar and photos (011, 036), and the own voices it opens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Reads the same "userInfo" preferences that register fills, so tests can compare the screen
	 * with the stored name, id and gender.
	 */
	private final SharedPreferenceUtil user = new SharedPreferenceUtil(app, "userInfo");

	/**
	 * Runs before every test: the server is started before register is called, so each test gets a
	 * new account on a running server.
	 */
	@Before
	public void newAccount() throws Exception {
		TestServer.start();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		AccountTest.register();
	}

	/** The profile of the stored account, once its 010 answer is shown. */
	private PersonInfoActivity profile() throws InterruptedException {
		// setup() takes the activity through create, start and resume. The nickname being
		// non-empty is the sign that the profile's answer has been shown.
		PersonInfoActivity profile = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		TestServer.waitFor(() -> text(profile, R.id.personinfo_nickname_tv).length() > 0);
		return profile;
	}

	/** Opens the editor of a profile row and checks the extra it is given. */
	private <T extends Activity> T editor(PersonInfoActivity profile, int row, Class<T> type, String extra,
			Object value) {
		click(profile, row);
		// Takes the most recent start-for-result of the profile, so it must be called right after
		// the click that opened the editor.
		IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		// Compared with equals on the boxed extra, so an int value must match an Integer extra;
		// the gender editor, for example, is given 0.
		assertEquals(value, started.intent.getExtras().get(extra));
		// Building the editor from the started intent gives it exactly the extras the profile
		// sent.
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** Waits for the editor to save and close, and hands its result to the profile. */
	private void save(PersonInfoActivity profile, Activity editor, int button) throws InterruptedException {
		click(editor, button);
		TestServer.waitFor(editor::isFinishing);
		// receiveResult matches editor.getIntent() to the profile's earlier request, which works
		// because editor() built the child from that started intent.
		shadowOf(profile).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(),
				shadowOf(editor).getResultIntent());
	}

	@Test
	public void theEditorsSaveNicknameSignatureAndGenderOnTheServer() throws Exception {
		PersonInfoActivity profile = profile();
		// Before any edit, the nickname shown equals the stored user name, and gender and phone
		// show their unset texts.
		assertEquals(user.getUserName(), text(profile, R.id.personinfo_nickname_tv)); // a new account's nickname
		assertEquals("未设置", text(profile, R.id.personinfo_gender_tv));
		assertEquals("未绑定", text(profile, R.id.personinfo_phone_tv));

		Activity nick = editor(profile, R.id.personinfo_nickname_rl, PerInfoEditNickNameActivity.class, "name",
				user.getUserName());
		type(nick, R.id.modify_nickname_et, "小秘");
		save(profile, nick, R.id.btn_modify_nickname_save);
		assertEquals("小秘", text(profile, R.id.personinfo_nickname_tv));
		Activity sign = editor(profile, R.id.personinfo_signature_rl, PerInfoModifySignatureActivity.class,
				"signature", "");
		type(sign, R.id.modify_signature_et, "早睡早起");
		save(profile, sign, R.id.btn_modify_signature_save);
		assertEquals("早睡早起", text(profile, R.id.personinfo_signature_tv));
		Activity gender = editor(profile, R.id.personinfo_gender_rl, PerInfo_Modify_Gender_Activity.class, "gender",
				0);
		click(gender, R.id.rl_gender_girl);
		save(profile, gender, R.id.btn_modify_gender_save);
		assertEquals("女", text(profile, R.id.personinfo_gender_tv));
		// Picking the girl row is stored locally as gender 2 and shown as "女".
		assertEquals(2, user.getGender());

		// A new activity loads everything again, so these checks show that the server kept the
		// edits and that they were not only in the first screen's views.
		PersonInfoActivity again = profile(); // as the server keeps them
		assertEquals("小秘", text(again, R.id.personinfo_nickname_tv));
		assertEquals("早睡早起", text(again, R.id.personinfo_signature_tv));
		assertEquals("女", text(again, R.id.personinfo_gender_tv));
	}

	private static ByteArrayOutputStream png() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 40 by 30 bitmap compressed losslessly; tests keep the stream so they can compare
		// exact bytes with what the server serves back.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return png;
	}

	/** The avatar: a picture from the gallery is uploaded (011), becomes the avatar and a photo; delete (036). */
	@Test
	public void aPictureFromTheGalleryBecomesTheAvatarAndCanBeDeleted() throws Exception {
		// The temporary file is what the gallery hands back, as a file Uri in the pick result.
		File picture = File.createTempFile("photo", ".png");
		ByteArrayOutputStream png = png();
		Files.write(picture.toPath(), png.toByteArray());

		PersonInfoActivity profile = profile();
		click(profile, R.id.personinfo_avatar_iv);
		// clickOnItem(1) chooses the dialog's second entry, which starts the gallery pick checked
		// below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 上传手机中的照片
		IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		// The pick answer carries the file Uri as its data, and the profile uploads that file.
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		toast("上传成功");
		LinearLayout photos = profile.findViewById(R.id.personinfo_photos_ll);
		// The upload finishes asynchronously; one child in the photos row shows that the photo has
		// arrived.
		TestServer.waitFor(() -> photos.getChildCount() == 1);
		String url = profile.personPhotoInfos.get(0).getPath();
		// The first photo's path doubles as the avatar URL held in userPic.
		assertEquals(url, profile.userPic);
		try (InputStream in = new URL(url).openStream()) {
			// Downloading the avatar URL must return the very bytes written to the picked file.
			assertArrayEquals(png.toByteArray(), in.readAllBytes());
		}

		photos.getChildAt(0).performClick();
		Intent detail = nextIntent(PerInfoPhotoDetailActivity.class);
		// The detail screen gets the photo's index in "position" (-1 would mean missing) and its
		// URL.
		assertEquals(0, detail.getIntExtra("position", -1));
		assertEquals(url, detail.getStringExtra("photoUrl"));
		Activity photo = Robolectric.buildActivity(PerInfoPhotoDetailActivity.class, detail).setup().get();
		click(photo, R.id.delete_btn);
		toast("删除照片成功");
		// Deleting leads back to the profile screen. A newly built profile then shows no photos
		// and an empty avatar URL.
		nextIntent(PersonInfoActivity.class);
		PersonInfoActivity after = profile();
		assertEquals(0, ((LinearLayout) after.findViewById(R.id.personinfo_photos_ll)).getChildCount());
		assertEquals("", after.userPic);
	}

	/** The own voices (F2 tests the screens themselves): the profile opens both with the user's voices. */
	@Test
	public void ownVoicesOpenWithTheUsersVoices() throws Exception {
		File dir = Files.createTempDirectory("voice").toFile();
		// The file starts with the AMR header bytes followed by a short body, and is uploaded with
		// the user's id before the profile opens.
		Files.write(new File(dir, "hello.amr").toPath(), "#!AMR\n voice".getBytes());
		UploadVoice.SocketMyVoice(dir.getPath(), "hello.amr", user.getId(), "014", "早安", 0);

		PersonInfoActivity profile = profile();
		click(profile, R.id.personinfo_myvoice_rl);
		nextIntent(MySelfVoiceActivity.class);
		click(profile, R.id.personinfo_morevoice_rl);
		Intent more = nextIntent(VoiceMoreActivity.class);
		// Constants.list is a static list that holds the user's voices by the time the more-voices
		// screen is started, and its one entry points to an http URL.
		assertEquals(1, Constants.list.size());
		assertEquals("早安", Constants.list.get(0).getVoiceName());
		assertTrue(Constants.list.get(0).getVoicePath().startsWith("http"));
		Activity voices = Robolectric.buildActivity(VoiceMoreActivity.class, more).setup().get();
		// The more-voices screen lists the same single voice through its adapter.
		assertEquals(1, ((ListView) voices.findViewById(R.id.person_info_voice_more_lv)).getAdapter().getCount());
	}

	/** Issue 18.1: 拍照 opens ImageHeadActivity; its 上传 hands the photo taken back to the upload (011). */
	@Test
	public void aPhotoTakenWithTheCameraBecomesTheAvatar() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PersonInfoActivity profile = profile();
		click(profile, R.id.personinfo_avatar_iv);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照
		IntentForResult head = shadowOf(profile).getNextStartedActivityForResult();
		// ImageHeadActivity is built from the intent the profile started for result, so its result
		// can later be delivered against that request.
		ImageHeadActivity camera = Robolectric.buildActivity(ImageHeadActivity.class, head.intent).setup().get();
		click(camera, android.R.id.button1);
		// button1 starts the camera capture; its intent carries the EXTRA_OUTPUT Uri the photo is
		// to be written to.
		IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
		byte[] photo = png().toByteArray(); // what the camera writes to the image it was given
		// Registering the PNG bytes for that Uri makes a later read through the content resolver
		// return them.
		shadowOf(profile.getContentResolver()).registerInputStream(
				(Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new ByteArrayInputStream(photo));
		// The capture answer has no data because the image is already at the EXTRA_OUTPUT Uri.
		shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
		// button2 finishes the head screen, and its result is then passed to the profile as the
		// answer to the head request.
		click(camera, android.R.id.button2);
		assertTrue(camera.isFinishing());
		shadowOf(profile).receiveResult(head.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		toast("上传成功");
		// The upload is asynchronous; the test polls until the profile holds one photo.
		TestServer.waitFor(() -> profile.personPhotoInfos.size() == 1);
		assertEquals(profile.personPhotoInfos.get(0).getPath(), profile.userPic);
		try (InputStream in = new URL(profile.userPic).openStream()) {
			assertArrayEquals(photo, in.readAllBytes());
		}
	}

	/** Issue 18.3: the header shows the stored wallpaper, opens ChangeWallpagerActivity and shows the new choice. */
	@Test
	public void theHeaderShowsTheWallpaperChosenFromIt() throws Exception {
		// The cast holds only because the test application is a MyApplication, which supplies the
		// wallpaper bitmaps.
		MyApplication my = (MyApplication) app;
		PersonInfoActivity profile = profile();
		View head = profile.findViewById(R.id.personinfo_head_ll);
		// sameAs compares pixels, so the header must show wallpaper 0 before any choice.
		assertTrue(((BitmapDrawable) head.getBackground()).getBitmap().sameAs(my.getWallpager(0)));
		click(profile, R.id.personinfo_head_ll);
		IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		ChangeWallpagerActivity wallpager = Robolectric.buildActivity(ChangeWallpagerActivity.class, pick.intent).setup().get();
		// Runs pending main-thread work so the grid has child views before its third cell is
		// clicked.
		ShadowLooper.idleMainLooper();
		((GridView) wallpager.findViewById(R.id.changewallpager_display)).getChildAt(2).performClick();
		shadowOf(profile).receiveResult(pick.intent, shadowOf(wallpager).getResultCode(), shadowOf(wallpager).getResultIntent());
		// The header now shows wallpaper 2, the cell that was clicked, because the picker's result
		// was delivered back to the profile.
		assertTrue(((BitmapDrawable) head.getBackground()).getBitmap().sameAs(my.getWallpager(2)));
	}

	/** Issue 18.4: record a voice from the profile, listen to it, name it (not empty), upload it (014); it is listed. */
	@Test
	public void aRecordedVoiceIsNamedUploadedAndListedAsMyVoice() throws Exception {
		PersonInfoActivity profile = profile();
		click(profile, R.id.personinfo_recordvoice_rl);
		RecordVoiceActivity record = next(RecordVoiceActivity.class);
		// The first click starts recording and the second stops it; the file at the recording path
		// is written between them.
		click(record, R.id.recordvoice_record_btn);
		File voice = new File(Constants.mUploadVoicePath + Constants.mUploadVoiceName);
		Files.write(voice.toPath(), "#!AMR\n voice".getBytes()); // what the microphone gives
		click(record, R.id.recordvoice_record_btn);
		// Robolectric's media player needs info registered for a data source before it can prepare
		// it. Here it gets 1000 ms for the recorded file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		click(record, R.id.recordvoice_listen_btn);
		// isplay is a static flag of the listen listener, so it reflects the last play started
		// anywhere in the process.
		assertTrue(ListenVoiceClickListener.isplay);
		click(record, R.id.recordvoice_upload_btn);
		// Uploading with an empty name is refused with a toast and the screen stays open. After a
		// name is typed, the upload succeeds and the screen finishes.
		toast("声音名称不能为空！");
		type(record, R.id.recordvoice_name_et, "早安");
		click(record, R.id.recordvoice_upload_btn);
		toast("上传成功");
		assertTrue(record.isFinishing());

		MySelfVoiceActivity mine = Robolectric.buildActivity(MySelfVoiceActivity.class).setup().get();
		ListView voices = mine.findViewById(R.id.myvoicelv);
		// The voice list loads asynchronously; the adapter may be null until then, hence the null
		// check before counting.
		TestServer.waitFor(() -> voices.getAdapter() != null && voices.getCount() == 1);
		// Each datalist entry is a map, and its "name" key carries the name typed before the
		// upload.
		assertEquals("早安", mine.datalist.get(0).get("name"));
	}
}
