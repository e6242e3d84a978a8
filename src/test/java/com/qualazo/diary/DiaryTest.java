/*
 * Robolectric tests of the diary app's screens, Login, Regist, ChangePWD, NoteMain, NoteInsert and
 * NoteLook, with NotesDatabase and AccountDao read directly. Every test creates a Login before
 * other screens, directly or through a helper, because Login makes notes.db. On first launch that
 * database holds a single help note, which is why a new note is expected at list row 1 and why
 * note counts start at 1. Tests drive the screens through view clicks and read the results from
 * toasts, alert dialogs, started intents and the notes cursor.
 */
package com.qualazo.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualazo.secretdiary.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DiaryTest {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * The looper is idled first so a toast posted by the preceding click has been shown before it
	 * is read.
	 */
	private static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Clicks a button of the latest alert dialog, then idles the looper so work posted by the
	 * button's handler has run.
	 */
	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	/** Logs in as the app joins it: Login makes notes.db, Regist saves the account. */
	private static Login register(String name, String pwd) {
		Login login = Robolectric.setupActivity(Login.class);
		Regist regist = Robolectric.setupActivity(Regist.class);
		type(regist, R.id.edit_reg_name, name);
		type(regist, R.id.edit_reg_pwd, pwd);
		type(regist, R.id.edit_reg_pwd2, pwd);
		click(regist, R.id.btn);
		// Consumes the Regist intent that Login started, so later getNextStartedActivity calls on
		// login return only what follows.
		shadowOf(login).getNextStartedActivity();
		return login;
	}

	/**
	 * Counts through a fresh NotesDatabase, so it sees what the screens have written.
	 */
	private static int countNotes() {
		Cursor c = new NotesDatabase(RuntimeEnvironment.getApplication()).queryAll();
		return c.getCount();
	}

	/**
	 * These tests read the columns as 0 title, 1 id, 2 content, 3 creation time in milliseconds
	 * and 4 audio path.
	 */
	private static Cursor lastNote() {
		Cursor c = new NotesDatabase(RuntimeEnvironment.getApplication()).queryAll();
		c.moveToLast();
		return c;
	}

	@Test
	public void firstLaunchCreatesTheHelpNoteAndOpensRegist() throws Exception {
		// The launcher intent names the entry activity from the manifest, expected to be Login.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.qualazo.secretdiary");
		Activity login = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertTrue(login instanceof Login);
		// On first launch Login starts Regist at once.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(Regist.class.getName(), next.getComponent().getClassName());
		Cursor c = lastNote();
		assertEquals(1, c.getCount());
		assertEquals("点击菜单操作（Press Menu to Operate）", c.getString(0));
		// The second launch opens no Regist.
		assertNull(shadowOf(Robolectric.setupActivity(Login.class)).getNextStartedActivity());
	}

	@Test
	public void registerChecksItsFieldsAndSavesTheAccount() {
		Robolectric.setupActivity(Login.class);
		Regist regist = Robolectric.setupActivity(Regist.class);
		// Empty fields give toast_reg_err, and differing passwords give toast_reg_errpwd with
		// Regist kept open. Matching passwords finish the screen and store the account, which
		// AccountDao reads back.
		click(regist, R.id.btn);
		assertEquals(text(R.string.toast_reg_err), toast());
		type(regist, R.id.edit_reg_name, "tom");
		type(regist, R.id.edit_reg_pwd, "123");
		type(regist, R.id.edit_reg_pwd2, "124");
		click(regist, R.id.btn);
		assertEquals(text(R.string.toast_reg_errpwd), toast());
		assertFalse(regist.isFinishing());
		type(regist, R.id.edit_reg_pwd2, "123");
		click(regist, R.id.btn);
		assertTrue(regist.isFinishing());
		AccountDao dao = new AccountDao(regist);
		assertEquals("tom", dao.getName());
		assertEquals("123", dao.getPassword());
	}

	@Test
	public void loginOpensTheNoteListAndRemembersTheName() {
		register("tom", "123");
		ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
		Login login = controller.get();
		type(login, R.id.edit_name, "tom");
		type(login, R.id.edit_pwd, "999");
		// A wrong password gives the failure toast and starts nothing.
		click(login, R.id.btn_login);
		assertEquals("登录失败", toast());
		assertNull(shadowOf(login).getNextStartedActivity());
		type(login, R.id.edit_pwd, "123");
		click(login, R.id.btn_login);
		assertEquals("登录成功", toast());
		assertEquals(NoteMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		((CheckBox) login.findViewById(R.id.check_login_rememb)).setChecked(true);
		controller.pause().stop();
		Login again = Robolectric.setupActivity(Login.class);
		assertEquals("tom", ((EditText) again.findViewById(R.id.edit_name)).getText().toString());
	}

	@Test
	public void changePasswordChecksItsFieldsAndTheOldPassword() {
		Login login = register("tom", "123");
		click(login, R.id.btn_changeP);
		assertEquals(ChangePWD.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		ChangePWD change = Robolectric.setupActivity(ChangePWD.class);
		// Checks run in this order: blank fields, then differing new passwords, then a wrong old
		// password, each with its own toast. Only the last attempt, with everything right,
		// finishes the screen.
		click(change, R.id.rightbutton);
		assertEquals(text(R.string.toast_cha_blank), toast());
		type(change, R.id.edit_cha_oldPWD, "000");
		type(change, R.id.edit_cha_newPWD, "456");
		type(change, R.id.edit_cha_cofPWD, "457");
		click(change, R.id.rightbutton);
		assertEquals(text(R.string.toast_reg_errpwd), toast());
		type(change, R.id.edit_cha_cofPWD, "456");
		click(change, R.id.rightbutton);
		assertEquals(text(R.string.wrongPWD), toast());
		type(change, R.id.edit_cha_oldPWD, "123");
		click(change, R.id.rightbutton);
		assertEquals(text(R.string.changeSucc), toast());
		assertTrue(change.isFinishing());

		// The first Login, still open, now accepts the new password.
		type(login, R.id.edit_name, "tom");
		type(login, R.id.edit_pwd, "456");
		click(login, R.id.btn_login);
		assertEquals("登录成功", toast());
	}

	private static NoteMain noteList() {
		Robolectric.setupActivity(Login.class);
		NoteMain main = Robolectric.setupActivity(NoteMain.class);
		// populateItems lays out the ListView so its rows exist as children that row can return.
		shadowOf((ListView) main.findViewById(R.id.listview)).populateItems();
		return main;
	}

	private static View row(NoteMain main, int position) {
		return ((ListView) main.findViewById(R.id.listview)).getChildAt(position);
	}

	@Test
	public void noteListShowsEachNoteAndOpensItOnTap() {
		Robolectric.setupActivity(Login.class);
		new NotesDatabase(RuntimeEnvironment.getApplication()).insert("day one", "rain", "");
		// The creation time is read before the list is shown, to compare with the date shown in
		// the row.
		long created = lastNote().getLong(3);
		NoteMain main = noteList();
		View row = row(main, 1);
		assertEquals("day one", ((TextView) row.findViewById(R.id.ItemTitle)).getText().toString());
		// The row's content field shows the creation date formatted with Date.toLocaleString, not
		// the note's text.
		assertEquals(new Date(created).toLocaleString(), ((TextView) row.findViewById(R.id.ItemContent)).getText().toString());
		ListView list = (ListView) main.findViewById(R.id.listview);
		// Tapping a row opens NoteLook with that note's id in the extra "id".
		list.performItemClick(row, 1, 0);
		Intent look = shadowOf(main).getNextStartedActivity();
		assertEquals(NoteLook.class.getName(), look.getComponent().getClassName());
		assertEquals(lastNote().getInt(1), look.getIntExtra("id", -1));
	}

	@Test
	public void addNoteSavesOnlyTitleAndContentTogether() {
		Robolectric.setupActivity(Login.class);
		NoteInsert insert = Robolectric.setupActivity(NoteInsert.class);
		// A title of only spaces counts as empty: an alert titled 提示 appears and nothing is saved.
		// The left button then leaves without saving.
		type(insert, R.id.edit_ins_title, "  ");
		type(insert, R.id.edit_ins_content, "text");
		click(insert, R.id.rightbutton);
		assertEquals("提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(1, countNotes());
		click(insert, R.id.leftbutton);
		assertTrue(insert.isFinishing());
		assertEquals(1, countNotes());

		// With both title and content present, the note is saved, the screen finishes, and the
		// note appears at list row 1 after the help note.
		NoteInsert second = Robolectric.setupActivity(NoteInsert.class);
		type(second, R.id.edit_ins_title, "walk");
		type(second, R.id.edit_ins_content, "park");
		click(second, R.id.rightbutton);
		assertTrue(second.isFinishing());
		assertEquals("walk", lastNote().getString(0));
		NoteMain main = noteList();
		assertEquals("walk", ((TextView) row(main, 1).findViewById(R.id.ItemTitle)).getText().toString());
	}

	@Test
	public void recordStopPlayAndSaveKeepsTheRecording() throws Exception {
		Robolectric.setupActivity(Login.class);
		NoteInsert insert = Robolectric.setupActivity(NoteInsert.class);
		// Without mounted external storage, recording is refused with a toast and no audio file is
		// made.
		click(insert, R.id.btnStart);
		assertEquals("SD不存在，不正常录音！！", toast());
		assertNull(insert.audioFile);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Starting a recording must not change the activity title.
		CharSequence title = insert.getTitle();
		click(insert, R.id.btnStart);
		assertEquals(title, insert.getTitle());
		TextView status = insert.findViewById(R.id.status);
		assertEquals("正在录音...", status.getText().toString());
		assertFalse(insert.findViewById(R.id.btnStart).isEnabled());
		assertTrue(insert.findViewById(R.id.btnStop).isEnabled());
		// The start date is moved back 3,723,000 ms, that is 1 h 2 min 3 s, so the timer tick that
		// runs after the sleep shows 01:02:03.
		insert.recordStartDate = new Date(System.currentTimeMillis() - 3723000L);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("01:02:03", insert.timeText.getText().toString());

		click(insert, R.id.btnStop);
		assertEquals("已经停止录音.", status.getText().toString());
		assertTrue(insert.findViewById(R.id.btnPlay).isEnabled());
		String path = insert.audioFile.getAbsolutePath();
		// The recording lives under StorageUtils.getAudioDir().
		assertTrue(path.startsWith(StorageUtils.getAudioDir().getAbsolutePath()));

		// A 500 ms media entry lets ShadowMediaPlayer play the file, and idling for one second
		// carries playback past its end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(500, 0));
		click(insert, R.id.btnPlay);
		assertEquals("正在播放录音...", status.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("录音播放完毕.", ShadowToast.getTextOfLatestToast());
		// After completion, stopped is 1 and recording is enabled again.
		assertEquals(1, insert.stopped);
		assertTrue(insert.findViewById(R.id.btnStart).isEnabled());

		type(insert, R.id.edit_ins_title, "voice");
		type(insert, R.id.edit_ins_content, "memo");
		click(insert, R.id.rightbutton);
		// Saving stores the recording's path in column 4.
		assertEquals(path, lastNote().getString(4));
	}

	@Test
	public void voiceDeleteForgetsTheRecording() {
		Robolectric.setupActivity(Login.class);
		NoteInsert insert = Robolectric.setupActivity(NoteInsert.class);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(insert, R.id.btnStart);
		click(insert, R.id.btnStop);
		File file = insert.audioFile;
		assertTrue(file.exists());

		// Deleting the recording removes the file, hides the delete button and disables play, so
		// the saved note has an empty path.
		click(insert, R.id.btn_voicedelete);
		assertFalse(file.exists());
		assertEquals(View.GONE, insert.findViewById(R.id.btn_voicedelete).getVisibility());
		assertFalse(insert.findViewById(R.id.btnPlay).isEnabled());
		type(insert, R.id.edit_ins_title, "voice");
		type(insert, R.id.edit_ins_content, "memo");
		click(insert, R.id.rightbutton);
		assertEquals("", lastNote().getString(4));
	}

	private static ActivityController<NoteLook> look(int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteLook.class).putExtra("id", id);
		return Robolectric.buildActivity(NoteLook.class, intent).setup();
	}

	@Test
	public void noteLookShowsSavesAndPlaysTheNote() {
		Robolectric.setupActivity(Login.class);
		new NotesDatabase(RuntimeEnvironment.getApplication()).insert("old", "body", "");
		Cursor note = lastNote();
		NoteLook look = look(note.getInt(1)).get();
		assertEquals("old", ((EditText) look.findViewById(R.id.noteupdate_head)).getText().toString());
		assertEquals("body", ((EditText) look.findViewById(R.id.noteupdate_content)).getText().toString());
		// The created-time label is the string resource followed by the formatted date.
		assertEquals(text(R.string.txt_createdTime) + new Date(note.getLong(3)).toLocaleString(),
				((TextView) look.findViewById(R.id.txt_noteupdate_createdtime)).getText().toString());
		click(look, R.id.btn_voiceplay);
		// With an empty audio path, play only shows a toast.
		assertEquals("录音文件为空", toast());

		// Title and content are trimmed when saved, so " new " is stored as "new".
		type(look, R.id.noteupdate_head, " new ");
		type(look, R.id.noteupdate_content, " text ");
		click(look, R.id.rightbutton);
		assertTrue(look.isFinishing());
		assertEquals("new", lastNote().getString(0));
		assertEquals("text", lastNote().getString(2));

		new NotesDatabase(RuntimeEnvironment.getApplication()).insert("voice", "memo", "/tmp/memo.amr");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/tmp/memo.amr"), new ShadowMediaPlayer.MediaInfo(500, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Each MediaPlayer created from here on is collected, so its state can be checked at the
		// end.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ActivityController<NoteLook> screen = look(lastNote().getInt(1));
		NoteLook playing = screen.get();
		click(playing, R.id.btn_voiceplay);
		assertEquals("正在播放录音...", playing.statusView.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After the 500 ms clip ends, the status returns to ready and stopped is 1.
		assertEquals("准备就绪", playing.statusView.getText().toString());
		assertEquals(1, playing.stopped);

		// A second tap stops the recording; leaving the screen stops it too. Each player is released.
		click(playing, R.id.btn_voiceplay);
		click(playing, R.id.btn_voiceplay);
		assertEquals("准备就绪", playing.statusView.getText().toString());
		click(playing, R.id.btn_voiceplay);
		// While the third playback runs stopped reads 0, and destroying the screen brings it back
		// to 1. Three starts made three players, and each one ends in state END.
		assertEquals(0, playing.stopped);
		screen.pause().stop().destroy();
		assertEquals(1, playing.stopped);
		assertEquals(3, players.size());
		for (ShadowMediaPlayer player : players) {
			assertEquals(ShadowMediaPlayer.State.END, player.getState());
		}
	}

	@Test
	public void deleteButtonRemovesTheRowOnlyWhenConfirmed() {
		NoteMain main = noteList();
		// Row 0 is the help note, the only note. The negative button keeps it; the positive button
		// removes it from both the database and the adapter.
		row(main, 0).findViewById(R.id.btndelete).performClick();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, countNotes());
		row(main, 0).findViewById(R.id.btndelete).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, countNotes());
		assertEquals(0, main.adapter.getCount());
	}

	@Test
	public void menuClearsAllAndExits() {
		NoteMain main = noteList();
		// Menu item 1 clears every note, but only after confirmation.
		shadowOf(main).clickMenuItem(1);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, countNotes());
		shadowOf(main).clickMenuItem(1);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, countNotes());
		assertEquals(0, main.adapter.getCount());

		// Menu item 2 asks first and finishes the activity only on the positive button.
		shadowOf(main).clickMenuItem(2);
		assertFalse(main.isFinishing());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}
}
