package cn.britenor.weixue.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.stubserver.StubServer;
import cn.britenor.weixue.teacher.ui.LoginActivity_;
import cn.britenor.weixue.teacher.ui.MainActivity_;

import com.loopj.android.http.AsyncHttpClient;

import java.lang.reflect.Field;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** What the tests and the start runner share: the stub server, waiting for replies, following screens. */
public abstract class ScreenTestBase {
	public static final String MOBILE = "13800000000";
	public static final String PASSWORD = "123456";

	/** loopj's pool, counting each request from the moment the app posts it until its reply is posted. */
	private static final class Requests extends ThreadPoolExecutor {
		final AtomicInteger open = new AtomicInteger();

		Requests() {
			// Core size 0, no upper bound and a hand-off queue: every request gets a thread at
			// once, and an idle thread is reused for 60 s. None waits behind another, and none is
			// refused.
			super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>());
		}

		@Override
		public void execute(Runnable request) {
			// Counted before the hand-off, so a request posted but not yet running already holds
			// open above zero. Otherwise settle could see zero and stop too early.
			open.incrementAndGet();
			super.execute(request);
		}

		@Override
		protected void afterExecute(Runnable request, Throwable t) {
			// afterExecute runs once the request's run has returned, even if it threw, so open
			// cannot stay above zero after a failed request.
			open.decrementAndGet();
		}
	}

	/**
	 * One pool for all tests, so its count is shared. Waiting at the end of each test keeps it at
	 * zero when the next one starts.
	 */
	private static final Requests requests = new Requests();

	@Before
	public void startServer() {
		StubServer.start();
		StubServer.reset();
		client().setThreadPool(requests);
	}

	/** A reply still on its way would otherwise reach the next test's screens. */
	@After
	public void settleReplies() {
		settle();
	}

	/** Waits as a user waits for a screen to load: until no request of the app runs and every reply is handled. */
	public static void settle() {
		// Only requests sent through this pool are counted, so it is put back before every wait.
		client().setThreadPool(requests);
		// Both must hold. A handled reply may send another request, which makes open non-zero
		// again, so the check repeats until neither is pending.
		waitFor(() -> requests.open.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Waits until the replies to the app's requests are posted to the screen, without handling them: a tap now comes before the screen has them. */
	public static void repliesPosted() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// The main looper is not run here, so posted replies stay queued until something idles it.
		while (requests.open.get() > 0) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	private static AsyncHttpClient client() {
		try {
			// The private static field is read by reflection; get(null) works because it is
			// static. A missing field fails the test instead of erroring.
			Field client = HttpUtil.class.getDeclaredField("client");
			client.setAccessible(true);
			return (AsyncHttpClient) client.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until done holds: loopj's replies come on its threads and are posted there. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Runs what is queued, then sleeps in real time, because loopj's threads run outside
			// the looper.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The activity that from started next, checked to be of type cls and brought up. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity takes the intent off the queue, so each call to next needs a
		// start of its own.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// Every click waits for its replies. Tests that want the screen before the replies use
		// performClick directly.
		v.performClick();
		settle();
	}

	/** Pulls the list down past its refresh mark and lets go, then lays it out as the next frame does, before any reply. */
	public static void pullToRefresh(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Each row is an action and a y position: the drag goes from y 10 to y 1000, 990 px
		// straight down at x 10.
		for (int[] touch : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, touch[0], 10, touch[1], 0));
		}
		nextFrame(list);
	}

	/** Lays the list out as the next frame does, before any reply: it takes a changed list only if it was told of it. */
	public static void nextFrame(ListView list) {
		// The size and bounds stay the same, so this pass only picks up what the adapter has told
		// the list.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	/** How many of the list's shown children hold a view with this id: its rows as a user sees them. */
	public static int shownRows(ListView list, int id) {
		int n = 0;
		for (int k = 0; k < list.getChildCount(); k++) {
			// Children without the id, such as a header or footer, are not counted.
			if (list.getChildAt(k).findViewById(id) != null) {
				n++;
			}
		}
		return n;
	}

	/** Logs the seeded teacher in through the login screen and opens the main screen. */
	public static MainActivity_ login() {
		LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		type(login, R.id.et_account, MOBILE);
		type(login, R.id.et_password, PASSWORD);
		click(login, R.id.btn_login);
		// The login reply starts the main screen and finishes login, so this must hold before next
		// reads the started intent.
		waitFor(login::isFinishing);
		MainActivity_ main = next(login, MainActivity_.class);
		settle();
		return main;
	}
}
