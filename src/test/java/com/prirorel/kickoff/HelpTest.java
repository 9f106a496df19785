package com.prirorel.kickoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirorel.kickoff.data.Help;
import com.prirorel.kickoff.view.main.MainActivity;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HelpTest extends ServerTest {

    private MainActivity main;

    /** Shows the screen in flContent and returns its view. */
    private View screen() {
        shadowOf(main.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
    }

    private View openFaq() {
        shadowOf((ListView) main.findViewById(R.id.menu_listview)).performItemClick(5);
        return screen();
    }

    /** Taps the question at position and returns the detail's view. */
    private View openQuestion(View faq, int position) {
        shadowOf((ListView) faq.findViewById(R.id.listView)).performItemClick(position);
        return screen();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString().trim();
    }

    /** Taps each link of the answer and returns the URLs of the view intents they started. */
    private String tapLinks(View detail) {
        TextView answer = detail.findViewById(R.id.answer_text);
        StringBuilder urls = new StringBuilder();
        for (ClickableSpan link : ((Spanned) answer.getText()).getSpans(0, answer.length(), ClickableSpan.class)) {
            link.onClick(answer);
            urls.append(shadowOf(main).getNextStartedActivity().getDataString()).append(' ');
        }
        return urls.toString().trim();
    }

    // The FAQ from the menu: the questions; a tap opens question and answer, whose link
    // and photo open; both screens, left, close what they opened.
    @Test
    public void faq() throws Exception {
        main = openMain();
        int open = openRealms();
        View faq = openFaq();
        ListView list = faq.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Is there Wi-Fi?", text(list.getAdapter().getView(1, null, list), R.id.help_text_view));

        View detail = openQuestion(faq, 0);
        assertEquals("Where do I pick up my badge?", text(detail, R.id.question_text));
        assertEquals("At the registration desk in the Main Hall, from 8:00 each morning.", text(detail, R.id.answer_text));
        detail.findViewById(R.id.photo_view).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        main.onBackPressed();
        detail = openQuestion(screen(), 2);
        assertEquals("How do I get between venues?", text(detail, R.id.question_text));
        assertEquals("https://events.example/shuttle", tapLinks(detail));
        main.onBackPressed();
        closeScreen(main);
        assertEquals(open, openRealms());
    }

    // Rules: an answer link without a scheme opens with "http://", a tel:// link as it is; an entry
    // without a photo has nothing to open.
    @Test
    public void answerLinksAndNoPhoto() throws Exception {
        main = openMain();
        View faq = openFaq();
        Realm.getDefaultInstance().executeTransaction(realm ->
                realm.where(Help.class).equalTo("id", "hlp000000002").findFirst().setAnswer(
                        "<p><a href=\"wifi.example/help\">Help</a> or <a href=\"tel://5551234\">call</a></p>"));
        View detail = openQuestion(faq, 1);
        assertEquals("http://wifi.example/help tel://5551234", tapLinks(detail));
        assertFalse(detail.findViewById(R.id.photo_view).hasOnClickListeners());
    }
}
