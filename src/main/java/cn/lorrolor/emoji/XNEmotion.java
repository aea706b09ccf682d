/*
 * Turns bracketed emoji codes in text into image spans and builds the paged emoji list for a
 * picker. initEmotionFunction must run first. It reads the emoji config lines and fills a
 * code-to-drawable-name map plus the list of emojis whose drawables exist. It then splits that
 * list into pages and sets the static scale factor from the screen size. getExpressionString scans
 * text with one bracket pattern and attaches an ImageSpan to each known code, optionally colouring
 * a marked word first. addFace scales a single drawable into a span.
 */
package cn.lorrolor.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XNEmotion {

    /**
     * Set only by calculateEmojiSize, so it stays 0 until initEmotionFunction has run.
     * dealExpression and the static addFace both multiply icon sizes by it.
     */
    private static float scaleFactor; //表情缩放比例
    private static XNEmotion mXNEmotion;
    /**
     * Emojis per picker page, before blank padding and the delete key are appended.
     */
    private final int pageSize = 20; //表情显示个数

    private int screenWidth;
    private int screenHeight;
    /**
     * Holds every config line's code, even when its drawable is missing; dealExpression skips such
     * codes because their resource lookup returns 0.
     */
    private HashMap<String, String> emojiMap = new HashMap<>(); //表情字符到资源名的映射
    /**
     * Only entries whose drawable resource exists, in config order; getData pages through this
     * list.
     */
    private List<ChatEmojiBody> emojis = new ArrayList<>(); //个人表情
    public List<List<ChatEmojiBody>> emojiLists = new ArrayList<>(); // 二维结构的所有表情

    /**
     * Cleared after the first initEmotionFunction call, so the config is parsed and pages are
     * built once per instance.
     */
    private boolean toLoadFace = true;

    /**
     * Created on the first call and kept in a static field for the rest of the process.
     */
    public static XNEmotion getInstance() {
        if (mXNEmotion == null) {
            mXNEmotion = new XNEmotion();
        }
        return mXNEmotion;
    }

    private XNEmotion() {

    }

    private SpannableStringBuilder getExpressionString(Context context, String str,
                                                       String zhengze) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
        if (zhengze != null && zhengze.trim().length() != 0) {
            if (str.contains(zhengze)) {
                String marked = str.substring(str.indexOf(zhengze));
                if (marked.contains(" ")) {
                    marked = marked.substring(0, marked.indexOf(" "));
                }

                ForegroundColorSpan span = new ForegroundColorSpan(Color.BLUE);

                spannableString.setSpan(span, str.indexOf(marked), str.indexOf(marked)
                        + marked.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return getExpressionString(context, spannableString);
    }


    /**
     * 替换[...]形式的特殊文字为图片
     *
     * @param context        上下文
     * @param s
     * @return SpannableStringBuilder格式数据
     */
    public SpannableStringBuilder getExpressionString(Context context,
                                                      String s) {
        // Passing null skips the colouring step, so only emoji replacement happens.
        return getExpressionString(context, s, null);
    }

    public SpannableStringBuilder getExpressionString(Context context,
                                                      SpannableStringBuilder s) {
        if (s == null) return null;
        // Matches '[', one or more non-']' characters and ']', e.g. "[smile]". Any exception while
        // replacing is printed, and the builder is returned with the spans set so far.
        Pattern pBT = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
        try {
            dealExpression(context, s, pBT, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 判断字符串里面是否有自定义表情
     *
     * @param faceStr
     * @return
     */
    public boolean isEmotion(String faceStr) {

        Pattern pBT = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);

        Matcher matcher = pBT.matcher(faceStr);
        return matcher.find();
    }

    /**
     * 图形混排
     *
     * @param context 上下文
     * @param id      选择的哪幅表情
     * @return 要用来显示图的String
     */
    public static SpannableString addFace(Context context, int id, String faceStr) {
        if (TextUtils.isEmpty(faceStr)) return null;

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);

        // scaleFactor must already be set by initEmotionFunction. The scaled size then loses 4
        // pixels in each dimension.
        int height = (int) (bitmap.getHeight() * scaleFactor);
        int width = (int) (bitmap.getWidth() * scaleFactor);
        bitmap = Bitmap.createScaledBitmap(bitmap, width - 4, height - 4, true);// 高度缩放
        ImageSpan imageSpan = new ImageSpan(context, bitmap);
        SpannableString spannableString = new SpannableString(faceStr);
        spannableString.setSpan(imageSpan, 0, faceStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Finds the first match at or after start whose code maps to an existing drawable and spans
     * it. It then recurses from the end of that match with a fresh matcher and stops this loop, so
     * each replaced emoji adds one recursion level. Example: "[a]x[b]" with both codes known spans
     * 0–3, recurses at 3, skips the earlier match and spans 4–7.
     */
    private void dealExpression(Context context,SpannableStringBuilder builder, Pattern patten, int start) {
        Matcher matcher = patten.matcher(builder);
        while (matcher.find()) {
            String key = matcher.group();
            // 跳过已处理过的位置之前的匹配
            if (matcher.start() < start) {
                continue;
            }

            String name = emojiMap.get(key);

            // Codes missing from the config map stay as plain text.
            if (TextUtils.isEmpty(name)) {
                continue;
            }

            int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());

            if (resId == 0) {
                continue;
            }

            Drawable drawable = context.getResources().getDrawable(resId);
            // The icon is square, sized from the drawable's minimum height times scaleFactor: 60
            // px at 2/3 gives 40 px.
            int iconSize = (int) (drawable.getMinimumHeight() * scaleFactor);
            drawable.setBounds(0, 0, iconSize,
                    iconSize);
            ImageSpan span = new ImageSpan(drawable);

            int end = matcher.start() + key.length();
            builder.setSpan(span, matcher.start(), end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // Recursion stops once a match reaches the end of the text.
            if (end < builder.length()) {
                dealExpression(context, builder, patten, end);
            }
            break;
        }
    }

    /**
     * 表情初始化。
     * @param context
     */
    public void initEmotionFunction(Context context) {
        // Order matters: parsing needs the context for resource lookups, and calculateEmojiSize
        // needs the screen size that setScreen stores.
        if (toLoadFace) {
            List<String> data = EmojiReadFileUtils.getEmojiFile();
            ParseData(data,context);
            setScreen(context);
            calculateEmojiSize();
            toLoadFace = false;
        }
    }

    private void setScreen(Context context) {
        if (context != null) {
            try {
                screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                screenHeight = context.getResources().getDisplayMetrics().heightPixels;
                // 横屏时交换宽高，保证按竖屏计算
                if (screenWidth > screenHeight) {
                    // XOR swap without a temporary: 1280 wide by 720 high becomes 720 by 1280, so
                    // width holds the shorter side.
                    screenWidth ^= screenHeight;
                    screenHeight ^= screenWidth;
                    screenWidth ^= screenHeight;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void calculateEmojiSize() {
        // Ratios against an 800x1280 reference, and the larger one is kept. Example: 480x800 gives
        // 0.6 and 0.625, so the factor is 0.625. 720x1280 gives 1.0, which is not below 1, so the
        // factor becomes 2/3.
        float normaScale = (float) screenHeight / 1280;
        float normaScaleW = (float) screenWidth / 800;
        normaScale = normaScale > normaScaleW ? normaScale : normaScaleW;

        scaleFactor = normaScale < 1 ? normaScale : 2.0f / 3;
    }

    /**
     * 解析表情配置，每行为"资源名,表情字符"
     *
     */
    private void ParseData(List<String> data, Context mContext) {
        if (data == null || mContext == null) return;
        try {
            for (String aData : data) {
                // Each line is "resourceName,code". A line with no comma throws, and the catch
                // below then skips all remaining lines and the paging step.
                String[] datas = aData.split(",");
                String parentName = datas[0];

                String key = datas[1];
                emojiMap.put(key, parentName);

                int resId = mContext.getResources().getIdentifier(parentName, "drawable", mContext.getPackageName());

                if (resId != 0) {
                    ChatEmojiBody emoji = new ChatEmojiBody();
                    emoji.setId(resId);
                    emoji.setCharacter(datas[1]);
                    emoji.setFaceName(parentName);
                    emojis.add(emoji);
                }
            }

            // Whole pages of pageSize, rounded up: 45 emojis give 3 pages, 40 give 2.
            int pageCount = (int) Math.ceil(emojis.size() / (double) pageSize);
            for (int i = 0; i < pageCount; i++) {
                emojiLists.add(getData(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对 emojis 进行分页处理
     *
     * @param page 第几页
     * @return 该页中包含emoji的querys
     */
    private List<ChatEmojiBody> getData(int page) {
        //startIndex表示从第几个开始截取，endIndex表示从第几个结束截取
        int startIndex = page * pageSize;
        int endIndex = startIndex + pageSize;

        // Example with 45 emojis and page 2: start is 40 and end is 60, clipped to 45, giving 5
        // emojis and then 15 blanks.
        if (endIndex > emojis.size()) {
            endIndex = emojis.size();
        }
        // 不够20个补空，末尾加删除键
        List<ChatEmojiBody> list = new ArrayList<>(emojis.subList(startIndex, endIndex));
        if (list.size() < pageSize) {
            for (int i = list.size(); i < pageSize; i++) {
                ChatEmojiBody blank = new ChatEmojiBody();
                list.add(blank);
            }
        }
        // After padding the list always holds pageSize entries, so every page gets the delete key
        // as its 21st entry.
        if (list.size() == pageSize) {
            ChatEmojiBody deleteKey = new ChatEmojiBody();
            deleteKey.setId(R.drawable.nt_emoji_del_icon);
            list.add(deleteKey);
        }
        return list;
    }
}
