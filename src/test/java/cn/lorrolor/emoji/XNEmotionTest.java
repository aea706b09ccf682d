/*
 * Checks XNEmotion on a Robolectric application context: turning [name] tokens in text into
 * ImageSpans, wrapping one string in a face image, and laying out the emoji pages. Both tests call
 * initEmotionFunction on the shared instance before using it.
 */
package cn.lorrolor.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** J27: emoji spans, pages and the emoji list. */
@RunWith(RobolectricTestRunner.class)
public class XNEmotionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void knownTokensBecomeImagesAndUnknownOnesStayText() {
        XNEmotion emotion = XNEmotion.getInstance();
        emotion.initEmotionFunction(context);
        String text = "hi [微笑] and [nope] then [流泪]";
        // Only tokens in the emoji table become spans; "[nope]" stays plain text.
        SpannableStringBuilder built = emotion.getExpressionString(context, text);
        ImageSpan[] spans = built.getSpans(0, built.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        // Span starts equal each token's index in the input, so the text is not shortened and
        // spans lie over the tokens themselves.
        assertEquals(text.indexOf("[微笑]"), built.getSpanStart(spans[0]));
        assertEquals(text.indexOf("[流泪]"), built.getSpanStart(spans[1]));
        // isEmotion is true for the unknown "[x]", so it matches the bracket form rather than the
        // emoji table.
        assertTrue(emotion.isEmotion("a [x] b"));
        assertFalse(emotion.isEmotion("plain"));
        // The drawable id is looked up by name at run time instead of through an R field.
        int smile = context.getResources().getIdentifier("nt_emoji_smile", "drawable", context.getPackageName());
        SpannableString face = XNEmotion.addFace(context, smile, "[微笑]");
        // addFace puts a single image span over the whole string.
        assertEquals(1, face.getSpans(0, face.length(), ImageSpan.class).length);
    }

    @Test
    public void emojiPagesHoldTwentyAndADeleteKey() {
        XNEmotion emotion = XNEmotion.getInstance();
        emotion.initEmotionFunction(context);
        assertEquals(1, emotion.emojiLists.size());
        List<ChatEmojiBody> page = emotion.emojiLists.get(0);
        // A page holds 21 entries: 20 emoji, then the delete key at index 20, identified by its
        // drawable id.
        assertEquals(21, page.size());
        assertEquals("[微笑]", page.get(0).getCharacter());
        assertEquals(0, page.get(3).getId());
        assertEquals(com.lorrolor.xnchatui.R.drawable.nt_emoji_del_icon, page.get(20).getId());
    }
}
