/*
 * Picker for starting a chat: contacts from the local ActiveAndroid table are loaded into two
 * lists, patients (userType 1) and peers (userType 2), each sorted by the first letter of the
 * name's pinyin. Each ListAdapter, while it is built, writes that side's letter-to-position map
 * and section array into this activity. The side letter bars read these to jump the list and flash
 * a floating letter overlay, which a delayed Runnable on the main-thread handler hides again.
 * Tapping a contact opens ChatActivity with its uid and closes this screen, and the two tabs only
 * toggle which list container is visible.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Contact;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.MyLetterListView;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.activeandroid.query.Select;
import com.pinyin4android.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AddChatActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_back;
	private TextView tv_peer;
	private TextView tv_patient;

	private ListView lv_patient;
	private MyLetterListView mlv_peer;
	private ListView lv_peer;
	private MyLetterListView mlv_patient;

	private LinearLayout ll_patient;
	private LinearLayout ll_peer;

	private LinearLayout ll_peer_list;
	private LinearLayout ll_patient_list;

	private List<Contact> allPeer_lists;
	private List<Contact> allPatient_lists;

	private BaseAdapter adapter;
	private BaseAdapter adapterPatient;

	private TextView overlay; // 对话框首字母textview
											
	private OverlayThread overlayThread; // 隐藏首字母对话框
											
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * Sized to the list and indexed by list position, so only the first position of each letter
	 * holds a value and the rest stay null.
	 */
	private String[] sections;// 存放存在的汉语拼音首字母
	private HashMap<String, Integer> alphaIndexerPatient;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private String[] sectionsPatient;// 存放存在的汉语拼音首字母
	/**
	 * Created in onCreate, so it posts to the main thread; it times the hiding of the overlay.
	 */
	private Handler handler = null;
	private ListAdapter.TopViewHolder topViewHolder;
	private List<Map<String, Object>> viewList = null;
	private int count = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_chat);
		viewList = new ArrayList<Map<String, Object>>();
		tv_back = (TextView) findViewById(R.id.tv_back);

		lv_peer = (ListView) findViewById(R.id.lv_peer);
		mlv_peer = (MyLetterListView) findViewById(R.id.mlv_peer);

		lv_patient = (ListView) findViewById(R.id.lv_patient);
		mlv_patient = (MyLetterListView) findViewById(R.id.mlv_patient);

		tv_back.setOnClickListener(this);

		mlv_peer.setOnTouchingLetterChangedListener(new LetterListViewListener());
		mlv_patient.setOnTouchingLetterChangedListener(new LetterListViewPatientListener());

		handler = new Handler();
		alphaIndexer = new HashMap<String, Integer>();
		alphaIndexerPatient = new HashMap<String, Integer>();
		overlayThread = new OverlayThread();

		ll_patient = (LinearLayout) findViewById(R.id.ll_patient);
		ll_peer = (LinearLayout) findViewById(R.id.ll_peer);
		tv_patient = (TextView) findViewById(R.id.tv_patient);
		tv_peer = (TextView) findViewById(R.id.tv_peer);

		ll_peer_list = (LinearLayout) findViewById(R.id.ll_peer_list);
		ll_patient_list = (LinearLayout) findViewById(R.id.ll_patient_list);

		ll_patient.setOnClickListener(this);
		ll_peer.setOnClickListener(this);

		lv_peer.setAdapter(adapter);

		initOverlay();
		
		// Patients are rows with userType 1 for the uid from getUid(); peers below use userType 2
		// and the uid stored in preferences, which defaults to 0.
		allPatient_lists = new Select().from(Contact.class)
				.where("userType = ? and userid = ?", 1, getUid()).execute();
		for (Contact c : allPatient_lists) {
			// Prefixing an empty string turns a null realname into the text "null" instead of
			// passing null. pinyi must be set before sorting and indexing, because both read it.
			c.pinyi = PinyinUtil.toPinyin(this, ""+c.realname);
		}
		// Orders only by the first character that getAlpha gives, so 'L' (76) comes before 'Z'
		// (90), and '#' (35) and '&' (38) come before every letter. A contact with empty pinyi
		// compares equal to all others. Collections.sort is stable, so names sharing a letter keep
		// their query order.
		Collections.sort(allPatient_lists, new Comparator<Object>() {

			@Override
			public int compare(Object first, Object second) {
				int i = 0;
				if (((Contact) first).pinyi.length() > 0
						&& ((Contact) second).pinyi.length() > 0) {
					char a = getAlpha(((Contact) first).pinyi).charAt(0);
					char b = getAlpha(((Contact) second).pinyi).charAt(0);
					i = a - b;
				}
				return i;
			}

		});
		// Built after sorting, because the adapter's constructor computes letter positions from
		// the list order.
		setAdapterPatient(allPatient_lists);

		allPeer_lists = new Select()
				.from(Contact.class)
				.where("userType = ? and userid = ?", 2, preferences.getInt("uid", 0))
				.execute();
		for (Contact c : allPeer_lists) {
			c.pinyi = PinyinUtil.toPinyin(this, ""+c.realname);
		}
		Collections.sort(allPeer_lists, new Comparator<Object>() {

			@Override
			public int compare(Object first, Object second) {
				int i = 0;
				if (((Contact) first).pinyi.length() > 0
						&& ((Contact) second).pinyi.length() > 0) {
					char a = getAlpha(((Contact) first).pinyi).charAt(0);
					char b = getAlpha(((Contact) second).pinyi).charAt(0);
					i = a - b;
				}
				return i;
			}

		});
		setAdapter(allPeer_lists);

		lv_patient.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Bundle bundle = new Bundle();
				// The adapter shows this same list object, so the clicked position indexes it
				// directly.
				bundle.putString("userId", allPatient_lists.get(position).uid);
				Intent intent = new Intent(AddChatActivity.this,
						cn.britenor.weixue.teacher.easemob.activity.ChatActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				// Closing the picker makes Back from the chat skip this screen.
				finish();
				
			}
		});

		lv_peer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("userId", allPeer_lists.get(position).uid);

				Intent intent = new Intent(
						AddChatActivity.this,
						cn.britenor.weixue.teacher.easemob.activity.ChatActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();

			}
		});

	}

	

	private void initOverlay() {
		// The overlay lives in its own application window rather than in the layout; it is neither
		// focusable nor touchable, so touches pass through to the list and the letter bar beneath
		// it.
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.group_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				android.graphics.PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * The overlay window was added straight to the WindowManager, so it has to be removed here or
	 * it outlives the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
	}

	private void setAdapter(List<Contact> list) {
		adapter = new ListAdapter(this, list, true);
		lv_peer.setAdapter(adapter);
	}

	private void setAdapterPatient(List<Contact> list) {
		adapterPatient = new ListAdapter(this, list, false);

		lv_patient.setAdapter(adapterPatient);
	}


	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no contacts have no entry and are ignored. Cancelling and reposting the
			// pending hide keeps the overlay visible until 1.5 s after the last letter change.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				lv_peer.setSelection(position);
				// sections holds a value at every position stored in alphaIndexer, so the text set
				// here is never null.
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}

	}

	private class LetterListViewPatientListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			if (alphaIndexerPatient.get(s) != null) {
				int position = alphaIndexerPatient.get(s);
				lv_patient.setSelection(position);
				overlay.setText(sectionsPatient[position]);
				overlay.setVisibility(View.VISIBLE);
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}

	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	public class ListAdapter extends BaseAdapter {

		private LayoutInflater inflater; // 视图容器
		private List<Contact> list;
		final int VIEW_TYPE = 3;

		
		/**
		 * isPeer picks which pair of activity fields to rebuild, and each new adapter discards the
		 * previous map. The sorted list is walked with a " " placed before the first item, so
		 * position 0 always starts a section, and a position is recorded wherever its letter
		 * differs from the one before. For example, letters A, A, B give the map {A:0, B:2} and
		 * the sections [A, null, B].
		 */
		public ListAdapter(Context context, List<Contact> list,
				boolean isPeer) {
			inflater = LayoutInflater.from(context);
			this.list = list;

			if (isPeer) {
				alphaIndexer = new HashMap<String, Integer>();
				sections = new String[list.size()];
			} else {
				alphaIndexerPatient = new HashMap<String, Integer>();
				sectionsPatient = new String[list.size()];
			}

			for (int i = 0; i < list.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = getAlpha(list.get(i).pinyi);
				// 上个汉语拼音首字母，如果不存在为" "
				String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1).pinyi)
						: " ";
				if (!previewStr.equals(currentStr)) {
					String name = getAlpha(list.get(i).pinyi);
					if (isPeer) {
						alphaIndexer.put(name, i);
						sections[i] = name;
					} else {
						alphaIndexerPatient.put(name, i);
						sectionsPatient[i] = name;
					}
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;

			
			

				// Rows are recycled through the ViewHolder kept as the view's tag, so findViewById
				// runs only when a row is first inflated.
				if (convertView == null) {
					convertView = inflater
							.inflate(R.layout.group_list_item, null);
					holder = new ViewHolder();
					holder.alpha = (TextView) convertView
							.findViewById(R.id.alpha);
					holder.name = (TextView) convertView
							.findViewById(R.id.name);
					holder.ll_name = (LinearLayout) convertView
							.findViewById(R.id.ll_name);
					holder.iv_logo = (ImageView) convertView
							.findViewById(R.id.iv_logo);
					holder.cb_friend = (CheckBox) convertView.findViewById(R.id.cb_friend);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}



				holder.name.setText(list.get(position).realname);
				holder.name.setTextColor(Color.BLACK);
				Tools.setImageRound(list.get(position).headUrl, holder.iv_logo);

				// Uses the same previous-letter rule as the constructor, so a header letter shows
				// exactly at the positions in the index map.
				String currentStr = getAlpha(list.get(position).pinyi);
				String previewStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1).pinyi)
						: " ";
				// The checkbox in the shared row layout is hidden on every row of this screen.
				holder.cb_friend.setVisibility(View.GONE);
				if (!previewStr.equals(currentStr)) {
					holder.alpha.setVisibility(View.VISIBLE);
					if (currentStr.equals("#")) {
					}
					holder.alpha.setText(currentStr);
				} else {
					holder.alpha.setVisibility(View.GONE);
					Tools.print(list.get(position).headUrl);
				}
				

			
			return convertView;
		}

		private class ViewHolder {
			TextView alpha;// 首字母标题
			TextView name;// 联系人名字
			ImageView iv_logo;
			LinearLayout ll_name;
			CheckBox cb_friend;
		}

		private class ShViewHolder { // 首字母栏
			EditText editText;
		}

		private class TopViewHolder {
			TextView alpha;// 首字母标题
			TextView name;// 联系人名字
		}

	}

	/**
	 * Maps a pinyin string to its section key: null or blank gives "#", exactly "-" gives "&", a
	 * leading ASCII letter gives that letter upper-cased, and anything else gives "#". For
	 * example, " li si " is trimmed and yields "L", while "3abc" yields "#".
	 */
	private String getAlpha(String str) {
		String returnStr;
		if (str == null) {
			returnStr = "#";
		} else if (str.equals("-")) {
			returnStr = "&";
		} else if(str.trim().length() == 0) {
			returnStr = "#";
		}else {
			char c = str.trim().substring(0, 1).charAt(0);
			// 正则表达式匹配
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				returnStr = (c + "").toUpperCase();
			} else {
				returnStr = "#";
			}
		}
		return returnStr;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.ll_patient:
				
				// Both tabs are reset first, so only the chosen one ends up highlighted.
				clearTabStyle();
				
				ll_patient.getChildAt(1).setVisibility(View.VISIBLE);
				ll_patient.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
				ll_peer.setBackgroundColor(getResources().getColor(R.color.white));
				
				tv_patient.setTextColor(getResources().getColor(R.color.theme_title_bg));
				
				// Switching tabs only changes which list container is visible; neither list is
				// reloaded.
				ll_patient_list.setVisibility(View.VISIBLE);
				ll_peer_list.setVisibility(View.GONE);
				
				break;
			case R.id.ll_peer:
				
				clearTabStyle();

				ll_peer.getChildAt(1).setVisibility(View.VISIBLE);
				ll_peer.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
				ll_patient.setBackgroundColor(getResources().getColor(R.color.white));
				tv_peer.setTextColor(getResources().getColor(R.color.theme_title_bg));
				
				ll_peer_list.setVisibility(View.VISIBLE);
				ll_patient_list.setVisibility(View.GONE);
				
				break;
		}
	}
	
	/**
	 * Hides the child at index 1 of each tab, which the selected tab then shows again, so each tab
	 * layout needs at least two children.
	 */
	private void clearTabStyle(){
		ll_patient.getChildAt(1).setVisibility(View.INVISIBLE);
		ll_peer.getChildAt(1).setVisibility(View.INVISIBLE);
		
		tv_patient.setTextColor(Color.BLACK);
		tv_peer.setTextColor(Color.BLACK);
	}

}
