/*
 * Offers backup and restore of reminder data through YunFileManager.dbFileOperation. The click
 * handler calls it synchronously on the main thread and judges the result by its return code.
 */
package com.torroren.mishu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.utils.YunFileManager;

/**
 * 提醒数据的备份与还原
 */
public class BackupData extends BaseActivity implements View.OnClickListener {
	YunFileManager mYunFileManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backupdata_activity);
		mYunFileManager = new YunFileManager(this);
		findViewById(R.id.backup_back_ll).setOnClickListener(this);
		findViewById(R.id.backup_btn).setOnClickListener(this);
		findViewById(R.id.restore_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backup_back_ll:
			finish();
			break;
		case R.id.backup_btn:// 备份
			// Backup counts as successful only when the call returns 0.
			if (mYunFileManager.dbFileOperation(YunFileManager.COMMAND_BACKUP, YunFileManager.COMMAND_ISCONTACT) == 0) {
				Toast.makeText(this, "备份成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "备份失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.restore_btn:// 还原
			// Restore uses the opposite convention: only 1 means success, and only then are the
			// restored reminders rescheduled.
			if (mYunFileManager.dbFileOperation(YunFileManager.COMMAND_RESTORE, YunFileManager.COMMAND_ISCONTACT) == 1) {
				Toast.makeText(this, "还原成功", Toast.LENGTH_SHORT).show();
				new AlarmInitReceiver().onReceive(this, new Intent(Intent.ACTION_BOOT_COMPLETED)); // 还原的提醒像开机时一样排上
			} else {
				Toast.makeText(this, "还原失败", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
