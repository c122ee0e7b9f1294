/*
 * Copies every locally stored chat row into one JSON file in app-private storage, and reads that
 * file back to insert the rows that are missing from the local table. The backup button serializes
 * the whole Commnication table with a Gson instance limited to Commnication's own fields. It then
 * records the backup time in settings and on screen. The sync button parses the file into
 * Commnication objects and saves each one that has no match locally. Both paths report a row count
 * or a failure through showMessage.
 */
package cn.britenor.weixue.teacher.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Commnication;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;
import cn.britenor.weixue.teacher.utils.Settings;

import com.activeandroid.query.Select;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 日志备份与同步：把本地聊天记录备份到文件，或从备份恢复
 */
@EActivity(R.layout.log_backup)
public class LogBackupActivity extends BaseActivity {

	@ViewById
	TextView tv_back, tv_backup_time;

	@ViewById
	LinearLayout ll_backup, ll_sync;

	/**
	 * Skips every field whose declaring class is not Commnication, so fields inherited from the
	 * ORM base class are neither written to nor read from the backup.
	 */
	private Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
		@Override
		public boolean shouldSkipField(FieldAttributes f) {
			return f.getDeclaringClass() != Commnication.class;
		}

		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			return false;
		}
	}).create();

	@AfterViews
	void init() {
		// Falls back to a placeholder text when the log_backup_time key has never been stored.
		tv_backup_time.setText(preferences.getString("log_backup_time", "尚未备份"));
	}

	@Click({ R.id.tv_back, R.id.ll_backup, R.id.ll_sync })
	void click(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.ll_backup:
			backup();
			break;
		case R.id.ll_sync:
			sync();
			break;
		}
	}

	private File getBackupFile() {
		// The file name is fixed, so each backup overwrites the previous one and sync always reads
		// the latest backup.
		return new File(getFilesDir(), "chat_backup.json");
	}

	private void backup() {
		try {
			List<Commnication> rows = new Select().from(Commnication.class).execute();
			FileOutputStream out = new FileOutputStream(getBackupFile());
			out.write(gson.toJson(rows).getBytes("UTF-8"));
			out.close();
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			// Stored under the same key that init reads the time from.
			Settings.put("log_backup_time", time);
			tv_backup_time.setText(time);
			showMessage("已备份" + rows.size() + "条聊天记录");
		} catch (Exception e) {
			e.printStackTrace();
			showMessage("备份失败");
		}
	}

	private void sync() {
		File file = getBackupFile();
		if (!file.exists()) {
			showMessage("没有备份");
			return;
		}
		try {
			// The buffer is sized to the whole file, and the cast assumes the length fits in an
			// int.
			byte[] bytes = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			in.read(bytes);
			in.close();
			List<Commnication> rows = gson.fromJson(new String(bytes, "UTF-8"), new TypeToken<List<Commnication>>() {
			}.getType());
			int count = 0;
			for (Commnication row : rows) {
				// A row without a MsgId is inserted on every sync; a row with a MsgId is inserted
				// only when no local row has it. For example, a backup of 5 identified rows of
				// which 3 already exist restores 2.
				if (row.MsgId == null
						|| new Select().from(Commnication.class).where("MsgId = ?", row.MsgId).executeSingle() == null) {
					row.save();
					count++;
				}
			}
			showMessage("已恢复" + count + "条聊天记录");
		} catch (Exception e) {
			e.printStackTrace();
			showMessage("同步失败");
		}
	}
}
