/*
 * month holds the first day of the shown month, and dayAt maps each of 42 grid cells to a date in
 * that month, or to null for cells before or after it. onDraw and onTouchEvent use the same grid
 * of 7 by 7 equal cells, where row 0 holds the week days. Days are compared by their yyyy-MM-dd
 * string, which is also the key of counts and the form of selected. refreshMoth fills counts from
 * schedule entries, and the month buttons move month and redraw.
 */
package cn.britenor.weixue.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.britenor.weixue.library.entity.ScheduleDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A month grid drawn on a Canvas: a week-day row and up to six weeks. Days that have schedules
 * show their count; tapping a day selects it and reports its date.
 */
public class CalendarView extends View {

	public interface OnItemClickListener {
		void OnItemClick(Date date);
	}

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private final Calendar month = Calendar.getInstance();
	private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
	private final Map<String, String> counts = new HashMap<String, String>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String selected = dayFormat.format(new Date());
	private OnItemClickListener listener;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// dayAt needs month on day 1; adding whole months later keeps it on day 1.
		month.set(Calendar.DAY_OF_MONTH, 1);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public String getYearAndmonth() {
		return new SimpleDateFormat("yyyy年MM月").format(month.getTime());
	}

	public String clickLeftMonth() {
		month.add(Calendar.MONTH, -1);
		invalidate();
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
		return getYearAndmonth();
	}

	public void refreshMoth(List<ScheduleDate> list) {
		counts.clear();
		if (list != null) {
			for (ScheduleDate d : list) {
				String date = String.valueOf(d.getDate());
				// Dates longer than 10 characters are cut to their first 10 so they can match the
				// yyyy-MM-dd keys used in onDraw.
				counts.put(date.length() > 10 ? date.substring(0, 10) : date, String.valueOf(d.getCount()));
			}
		}
		invalidate();
	}

	private Date dayAt(int cell) {
		Calendar c = (Calendar) month.clone();
		// Example: a month starting on a Wednesday has DAY_OF_WEEK 4, so cell 3 is day 3 - 3 + 1 =
		// 1 and cells 0 to 2 give null.
		int day = cell - (c.get(Calendar.DAY_OF_WEEK) - 1) + 1;
		if (day < 1 || day > c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return null;
		}
		c.set(Calendar.DAY_OF_MONTH, day);
		return c.getTime();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		if (w == 0) {
			w = (int) (7 * 48 * getResources().getDisplayMetrics().density);
		}
		// Example: width 700 gives height 700 / 7 * 7 * 3 / 4 = 525, so each of the 7 rows is 75
		// high and each column 100 wide.
		setMeasuredDimension(w, w / 7 * 7 * 3 / 4);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cw = getWidth() / 7f, ch = getHeight() / 7f;
		String today = dayFormat.format(new Date());
		paint.setTextSize(ch * 0.4f);
		paint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cw * (i + 0.5f), ch * 0.65f, paint);
		}
		for (int cell = 0; cell < 42; cell++) {
			Date date = dayAt(cell);
			if (date == null) {
				continue;
			}
			String key = dayFormat.format(date);
			float x = cw * (cell % 7 + 0.5f), y = ch * (cell / 7 + 1);
			if (key.equals(selected)) {
				paint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
				canvas.drawCircle(x, y + ch / 2, Math.min(cw, ch) * 0.45f, paint);
			}
			paint.setTextSize(ch * 0.4f);
			paint.setColor(key.equals(selected) ? Color.WHITE : key.equals(today) ? Color.RED : Color.BLACK);
			// Characters from index 8 on are the day of month, with a leading zero dropped, so 05
			// is drawn as 5.
			canvas.drawText(key.substring(8).replaceFirst("^0", ""), x, y + ch * 0.5f, paint);
			String count = counts.get(key);
			// A count of 0 draws nothing, the same as a day with no entry.
			if (count != null && !count.equals("0")) {
				paint.setTextSize(ch * 0.28f);
				paint.setColor(key.equals(selected) ? Color.WHITE : Color.rgb(0xe6, 0x7e, 0x22));
				canvas.drawText(count, x, y + ch * 0.85f, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int row = (int) (event.getY() / (getHeight() / 7f)) - 1;
			int col = (int) (event.getX() / (getWidth() / 7f));
			// Row -1 is the week-day header and col 7 is the right edge, both ignored; rows below
			// the last week give a day past the month's end, so dayAt returns null.
			Date date = row < 0 || col > 6 ? null : dayAt(row * 7 + col);
			if (date != null) {
				selected = dayFormat.format(date);
				invalidate();
				if (listener != null) {
					listener.OnItemClick(date);
				}
			}
		}
		return true;
	}
}
