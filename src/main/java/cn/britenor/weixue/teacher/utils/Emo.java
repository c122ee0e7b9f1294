/*
 * Holds three parallel tables keyed by the same index i, where the code text, the drawable and the
 * HTML tag all have 20 entries. The ImageGetter turns an img src back into that index.
 */
package cn.britenor.weixue.teacher.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import cn.britenor.weixue.teacher.R;

/**
 * The emoticon table: the codes a message carries (emoText), the same positions as HTML image
 * markup (getExpressionIMG, named emo_01..emo_20) and an ImageGetter that draws those names.
 */
public class Emo {

	/**
	 * Entry i pairs with emoIds[i] and with expressionIMG[i]; the three arrays must keep the same
	 * order and length.
	 */
	public static String[] emoText = { "[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]", "[流泪]", "[害羞]", "[闭嘴]",
			"[睡]", "[大哭]", "[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[惊讶]", "[难过]", "[酷]", "[冷汗]", "[抓狂]", "[吐]" };

	public static final int[] emoIds = { R.drawable.emo_01, R.drawable.emo_02, R.drawable.emo_03, R.drawable.emo_04,
			R.drawable.emo_05, R.drawable.emo_06, R.drawable.emo_07, R.drawable.emo_08, R.drawable.emo_09,
			R.drawable.emo_10, R.drawable.emo_11, R.drawable.emo_12, R.drawable.emo_13, R.drawable.emo_14,
			R.drawable.emo_15, R.drawable.emo_16, R.drawable.emo_17, R.drawable.emo_18, R.drawable.emo_19,
			R.drawable.emo_20 };

	private static String[] expressionIMG;

	public static void setExpressionIMG() {
		// Sized from emoText, so the tag table always has as many entries as the code table.
		expressionIMG = new String[emoText.length];
		for (int i = 0; i < emoText.length; i++) {
			// %02d pads the one-based index, so i = 0 gives emo_01 and i = 19 gives emo_20.
			expressionIMG[i] = String.format("<img src=\"emo_%02d\"/>", i + 1);
		}
	}

	public static String[] getExpressionIMG() {
		// Built lazily on first use.
		if (expressionIMG == null) {
			setExpressionIMG();
		}
		return expressionIMG;
	}

	public static Html.ImageGetter getImagegetter(final Context context) {
		return new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// Example: "emo_07".substring(4) is "07", parsed to 7, minus 1 gives index 6,
				// which is emoIds[6], emo_07; a src outside the emo_NN form makes parseInt or the
				// array access throw.
				int i = Integer.parseInt(source.substring(4)) - 1;
				Drawable d = context.getResources().getDrawable(emoIds[i]);
				// A 20dp square in pixels, e.g. 40 px at density 2.0.
				int size = (int) (20 * context.getResources().getDisplayMetrics().density);
				d.setBounds(0, 0, size, size);
				return d;
			}
		};
	}
}
