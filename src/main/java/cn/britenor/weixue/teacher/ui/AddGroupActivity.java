/*
 * Lists contacts as a multiple-choice list, and on complete creates a private chat group with the
 * checked contacts' uids and opens its chat. The list positions line up with contacts because
 * names is built in the same order. createGroup relies on that to map checked positions back to
 * uids.
 */
package cn.britenor.weixue.teacher.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import cn.britenor.weixue.library.entity.Contact;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.activeandroid.query.Select;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 发起群聊：从联系人中选成员，建群后进入群聊
 */
public class AddGroupActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_group_name;
	private ListView lv_contact;
	private List<Contact> contacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_group);
		et_group_name = (EditText) findViewById(R.id.et_group_name);
		lv_contact = (ListView) findViewById(R.id.lv_contact);
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.btn_complete).setOnClickListener(this);

		// Only contacts saved with userid equal to getUid() are offered.
		contacts = new Select().from(Contact.class).where("userid = ?", getUid() + "").execute();
		List<String> names = new ArrayList<String>();
		for (Contact contact : contacts) {
			names.add(contact.realname);
		}
		lv_contact.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.btn_complete:
				createGroup();
				break;
		}
	}

	private void createGroup() {
		List<String> members = new ArrayList<String>();
		String names = "";
		SparseBooleanArray checked = lv_contact.getCheckedItemPositions();
		for (int i = 0; i < contacts.size(); i++) {
			if (checked.get(i)) {
				members.add(contacts.get(i).uid);
				// Checked names are joined with 、 and used as the group name when none is typed.
				names += (names.length() > 0 ? "、" : "") + contacts.get(i).realname;
			}
		}
		if (members.isEmpty()) {
			showMessage("请选择群成员");
			return;
		}
		String name = et_group_name.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			name = names;
		}
		try {
			// On success the new group's id opens CommnicationActivity_ as a group chat and this
			// screen closes; any exception shows a failure message and leaves the selection as it
			// was.
			EMGroup group = EMGroupManager.getInstance().createPrivateGroup(name, "", members.toArray(new String[0]), true);
			showMessage("群聊创建成功");
			CommnicationActivity_.intent(this).uid(group.getGroupId()).isGroup(true).groupName(name).start();
			finish();
		} catch (Exception e) {
			showMessage("创建群聊失败");
		}
	}
}
