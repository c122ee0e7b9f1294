/*
 * Shows the current user's stored contacts of user type 2 as an alphabetical list with letter
 * headers and a side letter bar, and returns the tapped contact's uid, realname and headUrl to the
 * calling activity. init wires the letter bar, adds a floating overlay window and then loads the
 * data. getPeerData reads the Contact rows, gives each a pinyin spelling, sorts them by initial
 * and builds ListAdapter, whose constructor fills alphaIndexer and sections. The letter-bar
 * listener reads those two to jump the list and flash the letter in the overlay, which
 * OverlayThread hides through handler after 1.5 seconds.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Contact;
import cn.britenor.weixue.library.entity.WaitCount;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.MyLetterListView;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;
import cn.britenor.weixue.teacher.utils.Global;

import com.activeandroid.query.Select;
import com.pinyin4android.PinyinUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * 通讯录
 */
@EActivity(R.layout.choose_business_card)
public class ChooseBusinessCardActivity extends BaseActivity {
	@ViewById
	MyLetterListView mlv_peer;
	@ViewById
	TextView tv_back;
	@ViewById
	ListView lv_peer;

	/**
	 * Contacts in display order; the adapter holds this same list, so itemClick can use a list
	 * position directly as an index into it.
	 */
	private List<Contact> allPeer_lists = null;

	private ListAdapter adapter = null;
	private OverlayThread overlayThread;
	/**
	 * Maps an upper-case initial (or "#" or "&") to the first list position with that initial;
	 * init creates it, but the ListAdapter constructor replaces it with the filled map.
	 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * Same length as the contact list; only the first position of each initial holds that initial,
	 * and every other entry stays null.
	 */
	private String[] sections;// 分区标题
	/**
	 * Lives in its own window added through WindowManager, not in the activity layout.
	 */
	private TextView overlay;// 显示分隔字符

	@AfterViews
	void init() {
		mlv_peer.setOnTouchingLetterChangedListener(new LetterListViewListener());
		alphaIndexer = new HashMap<String, Integer>();
		overlayThread = new OverlayThread();
		initOverlay();

		// Must come after alphaIndexer is created: the adapter constructor installs the filled
		// map, and creating the map after it would replace the index with an empty one.
		getPeerData();

	}


	/**
	 * 初始化同学录
	 */
	private void getPeerData() {

		// Reads the Contact rows with userType 2 that belong to the current uid through
		// ActiveAndroid; an empty result gives an empty list and an empty adapter.
		allPeer_lists = new Select().from(Contact.class)
				.where("userType = ? and userid = ?", 2, getUid())
				.execute();
		for (Contact c : allPeer_lists)
		{
			c.pinyi = PinyinUtil.toPinyin(this, c.realname + "");
		}
		// Orders by the initial that getAlpha gives the pinyin (its letter header) only, so names
		// sharing an initial keep no fixed order among themselves; a contact with empty pinyin
		// compares equal to everyone.
		Collections.sort(allPeer_lists, new Comparator() {

					@Override
					public int compare(Object o1, Object o2) {
						int pin = 0;
						if (((Contact) o1).pinyi.length() > 0
								&& ((Contact) o2).pinyi.length() > 0) {
							char pinying_one = getAlpha(((Contact) o1).pinyi).charAt(0);
							char pinying_two = getAlpha(((Contact) o2).pinyi).charAt(0);

							// Subtracts the initials as chars, e.g. 'A' (65) minus 'C' (67) gives
							// -2, so A comes first; "#" (35) and "&" (38) sort before every
							// letter.
							pin = pinying_one - pinying_two;
						}
						return pin;
					}
				});

		adapter = new ListAdapter(this, allPeer_lists, true);
		lv_peer.setAdapter(adapter);
	}



	/**
	 * Refreshes the list on any message while Global.getWaitCount() is non-null, and also queues
	 * OverlayThread. Returning false lets the Handler's own handleMessage run after this callback.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message arg0) {
			WaitCount waitCount = Global.getWaitCount();
			if(waitCount != null){
				adapter.notifyDataSetChanged();
			}
			return false;
		}
	});

	@Click(R.id.tv_back)
	void click(View view) {
		switch (view.getId()) {
		case R.id.tv_back:
			finish();
			break;

		}
	}

	@ItemClick(R.id.lv_peer)
	void itemClick(final int position) {

		Intent i = new Intent();
		Bundle b = new Bundle();
		// position indexes allPeer_lists directly, which is the adapter's own list in the same
		// order.
		b.putString("uid", allPeer_lists.get(position).uid);
		b.putString("realname", allPeer_lists.get(position).realname);
		b.putString("headUrl", allPeer_lists.get(position).headUrl);
		i.putExtras(b);
		// The caller receives RESULT_OK with the uid, realname and headUrl extras in the bundle.
		setResult(RESULT_OK, i);
		finish();
	}

	public class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Contact> list;
		final int VIEW_TYPE = 3;

		public ListAdapter(Context context, List<Contact> list, boolean isPeer) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];

			// Records each position whose initial differs from the row before it; e.g. initials A,
			// A, B give alphaIndexer {A=0, B=2} and sections ["A", null, "B"].
			for (int i = 0; i < list.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = getAlpha(list.get(i).pinyi);
				// 上一个汉语拼音首字母，如果不存在为" "
				String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1).pinyi) : " ";
				if (!previewStr.equals(currentStr)) {

					String name = getAlpha(list.get(i).pinyi);

					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		@SuppressWarnings("ResourceType")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final Contact contact = list.get(position);
			final ViewHolder holder;

			// Only a freshly inflated row looks up its child views; a recycled convertView brings
			// its ViewHolder back through its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contact_list_item, null);
				holder = new ViewHolder();

				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.ll_name = (LinearLayout) convertView
						.findViewById(R.id.ll_name);
				holder.iv_logo = (ImageView)convertView.findViewById(R.id.iv_logo);
				holder.ll_menu = (LinearLayout) convertView.findViewById(R.id.ll_menu);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// A chosen contact shows the menu row instead: the first child of ll_menu must be an
			// ImageView and the second a TextView, filled from picResId and realname.
			if (contact.isChoose) {
				holder.ll_name.setVisibility(View.GONE);
				holder.ll_menu.setVisibility(View.VISIBLE);
				holder.alpha.setVisibility(View.GONE);

				// 菜单列表的数据.
				Bitmap bm = BitmapFactory.decodeResource(getResources(),
						contact.picResId);
				((ImageView) holder.ll_menu.getChildAt(0)).setImageBitmap(bm);
				((TextView) holder.ll_menu.getChildAt(1)).setText(contact.realname);
			} else {
				holder.ll_menu.setVisibility(View.GONE);
				holder.ll_name.setVisibility(View.VISIBLE);
				holder.name.setText(list.get(position).realname);
				holder.name.setTextColor(Color.BLACK);
				Tools.setImageRound(list.get(position).headUrl,holder.iv_logo);
				// 当前汉语拼音首字母
				String currentStr = getAlpha(list.get(position).pinyi);
				// 上一个汉语拼音首字母，如果不存在为" "
				String previewStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1).pinyi) : " ";
				// Shows the header letter only on the first row of each initial, using the same
				// previous-row test as the constructor.
				if (!previewStr.equals(currentStr)) {
					holder.alpha.setVisibility(View.VISIBLE);
					holder.alpha.setText(currentStr);
				} else {
					holder.alpha.setVisibility(View.GONE);
					Tools.print(list.get(position).headUrl);
				}

			}
			return convertView;
		}

		@SuppressWarnings("unused")
		private class TopViewHolder {
			TextView name;
			TextView alpha;
		}

		private class ViewHolder {
			TextView alpha;
			TextView name;
			LinearLayout ll_name, ll_menu;
			ImageView iv_logo;

		}

		@SuppressWarnings("unused")
		private class ShViewHolder {
			EditText editText;
		}
	}

	/**
	 *
	 * @Description: 获取拼音首字母（转为大写），非字母返回#，"-"返回&
	 */
	private String getAlpha(String pinyi) {

		String sortStr = "&";
		if (pinyi.equals("-")) {
			sortStr = "&";
		} else if (pinyi == null) {
			sortStr = "#";
		} else if (pinyi.trim().length() == 0) {
			sortStr = "#";
		} else {
			char sortChar = pinyi.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(sortChar + "").matches()) {
				sortStr = (sortChar + "").toUpperCase();
			} else {
				sortStr = "#";
			}
		}
		return sortStr;
	}

	/**
	 * 初始化汉语拼音首字母弹出提示框
	 */
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.group_overlay, null);
		overlay.setVisibility(View.INVISIBLE);

		// FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE let touches and focus pass through the overlay
		// to the list and the letter bar beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		WindowManager windowManager = (WindowManager) getSystemService(
				Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
	}

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters that have no contacts are ignored, so the list position and the overlay stay
			// as they were.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				lv_peer.setSelection(position);
				// An entry of sections at a position taken from alphaIndexer always holds that
				// letter, never one of the null entries.
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Drops any pending hide first, so repeated touches restart the 1.5-second timer
				// instead of an older one hiding the new letter early.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}

	/**
	 * A Runnable posted to handler, so it runs on the handler's looper rather than in a thread of
	 * its own.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

}
