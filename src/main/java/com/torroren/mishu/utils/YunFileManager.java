/*
 * Backs up or restores one app database file by copying it between the app's database directory
 * and a contactsBackup folder on external storage. dbFileOperation works out both paths from the
 * Context and the two command strings. It then calls fileCopy in the requested direction and
 * reports the outcome as an int code.
 */
package com.torroren.mishu.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

/**
 * 文件的备份管理类
 */
public class YunFileManager {
	/**
	 * dbFileOperation uses this to find the database path through getDatabasePath.
	 */
	private Context mContext;

	public YunFileManager(Context mContext) {
		this.mContext = mContext;
	}

	public final static String COMMAND_BACKUP = "backup";
	public final static String COMMAND_RESTORE = "restore";
	public final static String COMMAND_ISCONTACT = "contact";

	
	public void STF(String oper) {

		InputStream inputStream = new ByteArrayInputStream(oper.getBytes());
		int c = 0;
		try {
			c = inputStream.read();
		} catch (IOException e) {
			e.printStackTrace();
		}
		while (c != -1) {
			c = ((ByteArrayInputStream) inputStream).read();
		}

	}

	/**
	 * 备份或还原联系人数据库的方法
	 */
	public int dbFileOperation(String... params) {
		
		int resultInt = 0;
		// params needs at least two entries. params[0] is the command (backup or restore), and
		// params[1] must equal COMMAND_ISCONTACT; otherwise -1 is returned before any file is
		// touched.
		String commandTypeStrOne = params[1];
		// orginalFile 是数据库文件的原始位置。
		File orginalFile = null;
		if (commandTypeStrOne.equals(COMMAND_ISCONTACT)) {
			orginalFile = mContext
					.getDatabasePath("sRoger_Db2");

		} else {
			System.out.println("没有找到数据库文件");
			return -1;
		}

		File backupFile = null;
		File backupDir = new File(Environment.getExternalStorageDirectory(),
				"contactsBackup");
		Log.e("FileManager  ",
				Environment.getExternalStorageDirectory() + "contactsBackup");
		if (!backupDir.exists()) {
			backupDir.mkdirs();
		} else {
			try {
				backupDir.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Log.e("备份文件的名字是： ", orginalFile.getName());
		System.out.println("备份文件夹是=====" + backupDir);
		// The backup copy keeps the database file's own name, so a restore reads back whatever the
		// last backup wrote.
		backupFile = new File(backupDir, orginalFile.getName());

		String commandTypeStr = params[0];

		// Results are 0 after a backup, 1 after a restore, and -1 for an unknown command or a copy
		// that throws.
		if (commandTypeStr.equals(COMMAND_BACKUP)) {
			try {
				if (commandTypeStrOne.equals(COMMAND_ISCONTACT)) {
					backupFile.createNewFile();
					fileCopy(orginalFile, backupFile);
					resultInt = 0;
				} else {
					backupFile.createNewFile();
					fileCopy(orginalFile, backupFile);
					resultInt = 3;
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("备份抛出异常");
				resultInt = -1;
			}
		} else if (commandTypeStr.equals(COMMAND_RESTORE)) {
			try {
				if (commandTypeStrOne.equals(COMMAND_ISCONTACT)) {
					// Restore overwrites the live database file with the backup copy.
					fileCopy(backupFile, orginalFile);
					resultInt = 1;
				} else {
					fileCopy(backupFile, orginalFile);
					resultInt = 4;
				}
			} catch (Exception e2) {
				System.out.println("还原抛出异常");
				e2.printStackTrace();
				resultInt = -1;
			}
		} else {
			resultInt = -1;
		}
		return resultInt;
	}

	/**
	 * 复制操作
	 * 
	 * @param sourceFile
	 *            源文件
	 * @param targetFile
	 *            目标文件
	 * @throws IOException
	 */
	// 复制数据的方法－－start
	private void fileCopy(File sourceFile, File targetFile) throws IOException {

		FileInputStream fileIn = new FileInputStream(sourceFile);
		FileChannel source = fileIn.getChannel();

		// Opening the FileOutputStream creates or truncates the target, so a backup replaces any
		// older copy.
		FileOutputStream fileOut = new FileOutputStream(targetFile);
		FileChannel destination = fileOut.getChannel();

		try {

			// A single transferTo call is expected to move the whole source; if it moves fewer
			// bytes, that is raised as an IOException.
			if (source.transferTo(0, source.size(), destination) < source.size()) {
				throw new IOException("copy ended short");
			}
		} catch (IOException e) {

			e.printStackTrace();
			throw e;
		} finally {

			if (source != null) {
				source.close();
			}

			if (destination != null) {
				destination.close();
			}
		}
	}

	// 复制数据的方法－－end

}
