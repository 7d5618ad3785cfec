/*
 * Exercises the card list, search, card view and card editor screens of DaggerActivity under
 * Robolectric. setUp unlocks a fresh database and turns off the trial save warning, so saves do
 * not stop on a dialog. It then adds six cards, each saved through TestSupport.saveCard, fetched
 * back by guid, changed (pin, notes, category tag) and saved again, and refreshes the list.
 * Helpers read the list adapter's items as titles, with section headers in brackets. Other helpers
 * scroll a title's row into view and tap it, or pick from the newest popup list dialog. Tests
 * assert on views and on cards fetched back by guid.
 */
package com.quanetro.pwp.ui.fragment;

import static com.quanetro.pwp.TestSupport.idle;
import static com.quanetro.pwp.TestSupport.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetro.pwp.AppTestRunner;
import com.quanetro.pwp.TestSupport;
import com.quanetro.pwp.card.Card;
import com.quanetro.pwp.card.CardField;
import com.quanetro.pwp.card.Tag;
import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class CardScreensTest {
    private DaggerActivity activity;

    /** An unlocked app holding several cards, saved through the editor's own path. */
    @Before
    public void setUp() {
        TestSupport.clearAppFiles();
        activity = TestSupport.setUpDatabase("secret1");
        activity.getPreferences().setTrialSaveDontShow(true);
        // Arguments are title, pinned, category index or -1, field label, field value, field type
        // and notes. Only Bank is pinned, and only Bank (category 0) and 42 things (category 1)
        // are tagged; the filter test relies on this.
        addCard("Bank", true, 0, "Account", "12345678", 5, "");
        addCard("alpha", false, -1, "User", "al", 0, "");
        addCard("Zed", false, -1, "Password", "hunter2", 1, "");
        addCard("42 things", false, 1, "Phone", "5551234567", 2, "");
        addCard("Home", false, -1, "Web site", "www.example.org", 3, "garage code 1234");
        addCard("Garage door", false, -1, "Email", "me@example.org", 4, "");
        // Refresh and idle so the adapter's items reflect all six saves before any test reads
        // them.
        list().refreshList();
        idle();
    }

    private void addCard(String title, boolean pinned, int category, String label, String value, int type, String notes) {
        Card card = TestSupport.saveCard(activity, title, label, value, type);
        // The card is edited as the activity finds it by its guid, then saved a second time.
        card = activity.findCard(card.getGuid());
        card.setPinned(pinned);
        card.setNotes(notes);
        // A negative index leaves the card untagged; otherwise its tags become a one-element list
        // built from that category.
        if (category >= 0) {
            card.setTags(new ArrayList<>(Arrays.asList(Tag.fromCategory(activity.getCategories().get(category)))));
        }
        activity.saveCard(card);
    }

    private CardListFragment list() {
        return activity.getMainFragment();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Cards yield their title and any other item yields its text in brackets, so section
        // headers read as "[A]" or "[#]".
        for (Object item : list().adapter.items) {
            titles.add(item instanceof Card ? ((Card) item).getTitle() : "[" + item + "]");
        }
        return titles;
    }

    /**
     * Opens the filter menu and clicks every row whose item equals name; if nothing matches, no
     * choice is made.
     */
    private void chooseFilter(String name) {
        shadowOf(activity).clickMenuItem(R.id.menu_filter);
        idle();
        ListView choices = latestDialog().findViewById(R.id.label_popup_list_list);
        for (int i = 0; i < choices.getCount(); i++) {
            if (choices.getItemAtPosition(i).equals(name)) {
                // The position doubles as the row id.
                choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
            }
        }
        idle();
    }

    /** The list row showing the item, scrolled into sight. */
    private View row(String title) {
        // The index counts header rows too, since it comes from the adapter items; it is -1 if the
        // title is absent.
        int position = titles().indexOf(title);
        ListView listView = list().getView().findViewById(R.id.list);
        // List children exist only for visible positions, so the loop selects the position and
        // idles until a child view is laid out at position minus the first visible position.
        TestSupport.waitFor(() -> {
            listView.setSelection(position);
            TestSupport.idleFor(50);
            return listView.getChildAt(position - listView.getFirstVisiblePosition()) != null;
        });
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }

    private void openCard(String title) {
        row(title).performClick();
        // 300 ms of looper time lets the tap's delayed selection open the card.
        TestSupport.idleFor(300);
    }

    private TextView fieldValue() {
        // Value view of the first field row in the card view's table.
        return ((ViewGroup) activity.findViewById(R.id.view_table)).getChildAt(0).findViewById(R.id.view_field_value);
    }

    @Test
    public void theListIsSortedWithHeadersAndFiltersNarrowIt() {
        // Digits sort first under "#", then titles sort ignoring case ("alpha" before "Bank"), and
        // each group is headed by its initial.
        assertEquals(Arrays.asList("[#]", "42 things", "[A]", "alpha", "[B]", "Bank", "[G]", "Garage door",
                "[H]", "Home", "[Z]", "Zed"), titles());
        assertEquals(View.VISIBLE, list().getView().findViewById(R.id.card_list_section_sticker_id).getVisibility());
        chooseFilter(activity.getString(R.string.filter_favorites));
        assertEquals(Arrays.asList("[B]", "Bank"), titles());
        chooseFilter("Personal");
        assertEquals(Arrays.asList("[#]", "42 things"), titles());
        // Category 1 is Personal; after deleting it, Business still shows Bank.
        activity.deleteCategory(activity.getCategories().get(1));
        chooseFilter("Business");
        assertEquals(Arrays.asList("[B]", "Bank"), titles());
        // A new category has no cards, so the empty view shows the filter message.
        activity.addCategory("Travel");
        chooseFilter("Travel");
        assertTrue(titles().isEmpty());
        assertEquals(activity.getString(R.string.list_empty_filter),
                ((TextView) list().getView().findViewById(android.R.id.empty)).getText().toString());
    }

    @Test
    public void searchNarrowsTitlesAndFindsFieldsAndNotes() {
        android.support.v7.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        // Search results arrive asynchronously, hence the wait. "garage" matches the title Garage
        // door and, in a separate section, Home, whose notes contain "garage code 1234".
        search.setQuery("garage", false);
        TestSupport.waitFor(() -> titles().contains("Home"));
        assertEquals(Arrays.asList("[G]", "Garage door", "[" + activity.getString(R.string.search_section) + "]", "Home"), titles());
        search.setQuery("zzz", false);
        TestSupport.waitFor(() -> titles().isEmpty());
        assertEquals(activity.getString(R.string.list_empty_search),
                ((TextView) list().getView().findViewById(android.R.id.empty)).getText().toString());

        // a search overtaken by the next one before its matches are shown leaves none of them
        search.setQuery("code", false);
        // Wall-clock sleeps let background work run between the two queries; the final idle then
        // delivers whatever is pending, and only the last query's empty result may remain.
        sleep(300);
        search.setQuery("zzz", false);
        sleep(300);
        TestSupport.idle();
        assertTrue(titles().isEmpty());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    @Test
    public void aTapSelectsTheTappedCardOnlyWhileTheListIsShown() {
        // the list changes during the tap's delay: the tapped card is still the one shown
        row("Zed").performClick();
        // Filtering to favorites hides Zed before the delayed selection runs; the card view must
        // still open Zed.
        chooseFilter(activity.getString(R.string.filter_favorites));
        TestSupport.idleFor(300);
        assertEquals("Zed", ((TextView) activity.findViewById(R.id.view_title)).getText().toString());
        activity.goBack();

        // the app locks during the delay: nothing is selected behind the password prompt
        row("Bank").performClick();
        // The lock comes before the 300 ms delay ends, so afterwards no fragment is current.
        shadowOf(activity).clickMenuItem(R.id.menu_lock);
        TestSupport.idleFor(300);
        assertNull(activity.getCurrentFragment());
    }

    @Test
    public void anExpandedRowShowsOnlyTheFieldsItsCardHas() {
        View row = row("Zed");
        // Zed was added with a single field, so after the toggle the first row is shown and the
        // second stays gone.
        row.findViewById(R.id.item_toggle).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_row_1).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.item_row_2).getVisibility());
    }

    @Test
    public void aTappedCardShowsMaskedLinkedAndCopyableValues() {
        openCard("Home");
        assertTrue(activity.getCurrentFragment() instanceof CardFragment);
        assertEquals("Home", ((TextView) activity.findViewById(R.id.view_title)).getText().toString());
        assertEquals("garage code 1234", ((TextView) activity.findViewById(R.id.view_notes)).getText().toString());
        // The web site value of Home is linked as exactly one URL.
        assertEquals(1, fieldValue().getUrls().length);
        activity.goBack();

        // With phone linking off the number has no link; tapping its value copies it to the
        // clipboard and shows the copied toast.
        activity.setAutoLinkPhoneEnabled(false);
        openCard("42 things");
        assertEquals(0, fieldValue().getUrls().length);
        fieldValue().performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("5551234567", clipboard.getText().toString());
        assertEquals(activity.getString(R.string.field_copied_toast), ShadowToast.getTextOfLatestToast());
        activity.goBack();

        activity.getPreferences().setHidePassword(true);
        openCard("Zed");
        // With hide-password on, Zed's value uses the password input variation, tested by masking
        // that bit.
        assertTrue((fieldValue().getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0);
    }

    @Test
    public void theStarsPinAndUnpinCards() {
        // Fetched before the click so its guid can be looked up afterwards; the pin change shows
        // up later, so the test waits on a fresh findCard.
        Card alpha = (Card) list().adapter.items.get(titles().indexOf("alpha"));
        row("alpha").findViewById(R.id.item_favorite).performClick();
        TestSupport.waitFor(() -> activity.findCard(alpha.getGuid()).isPinned());

        openCard("Bank");
        // The star in the card view unpins Bank, the only card pinned in setUp.
        activity.findViewById(R.id.view_favorite).performClick();
        Card bank = activity.findCard(((CardFragment) activity.getCurrentFragment()).getCurrentCard());
        TestSupport.waitFor(() -> !activity.findCard(bank.getGuid()).isPinned());
    }

    /**
     * Taps the add button, then clicks the given flat position of the template list, counting
     * group and child rows together, and waits for the editor to open.
     */
    private void pickTemplate(int flatPosition) {
        activity.findViewById(R.id.list_fragment_fab).performClick();
        idle();
        ExpandableListView templates = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.template_expandable_list_view);
        templates.performItemClick(templates.getAdapter().getView(flatPosition, null, templates), flatPosition, flatPosition);
        TestSupport.waitFor(() -> activity.getCurrentFragment() instanceof DetailFragment);
    }

    private void saveEditor(String title) {
        ((EditText) activity.findViewById(R.id.detail_title)).setText(title);
        activity.findViewById(R.id.detail_save).performClick();
        idle();
    }

    @Test
    public void theAddButtonOpensTheEditorFromATemplateOrBlank() {
        // Position 1 opens an editor whose first field has the default new-field label; position 2
        // opens one labelled User name.
        pickTemplate(1);
        assertEquals(activity.getString(R.string.default_new_card_field),
                ((TextView) activity.findViewById(R.id.edit_fieldlabel_text)).getText().toString());
        saveEditor("Blank one");
        pickTemplate(2);
        assertEquals("User name", ((TextView) activity.findViewById(R.id.edit_fieldlabel_text)).getText().toString());
        saveEditor("My login");
        assertTrue(activity.getCurrentFragment() instanceof CardListFragment);
        assertTrue(titles().contains("Blank one"));
        assertTrue(titles().contains("My login"));
    }

    private ListView popupList() {
        return latestDialog().findViewById(R.id.label_popup_list_list);
    }

    private void choose(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void theEditorRelabelsDeletesAndGeneratesFields() {
        openCard("Zed");
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        idle();
        Card zed = activity.findCard(activity.getCurrentCard());
        // a field of the password kind, relabelled below: it is saved as the kind of its new label
        zed.addField(new CardField("Note", "old", 1, 0));
        // Saving and reopening the editor puts the password field in row 0 and the added field in
        // row 1.
        activity.saveCard(zed);
        activity.goBack();
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        idle();
        ViewGroup rows = activity.findViewById(R.id.detail_fields);
        View password = rows.getChildAt(0);
        View note = rows.getChildAt(1);

        // Generate fills the password value, whose length must fall between 10 and 14.
        password.findViewById(R.id.edit_field_generate).performClick();
        String generated = ((EditText) password.findViewById(R.id.edit_field_value)).getText().toString();
        assertTrue(generated.length() >= 10 && generated.length() <= 14);

        note.findViewById(R.id.edit_field_menu).performClick();
        idle();
        // The first menu choice opens a label list, in which position 2 relabels the field Email.
        choose(popupList(), 0);
        choose(popupList(), 2);
        assertEquals("Email", ((TextView) note.findViewById(R.id.edit_fieldlabel_text)).getText().toString());
        note.findViewById(R.id.edit_field_menu).performClick();
        idle();
        choose(popupList(), 0);
        // The last label entry opens a text prompt. Confirming it while empty shows the
        // empty-label error and keeps the prompt open; "Locker" is then accepted.
        choose(popupList(), popupList().getCount() - 1);
        android.app.AlertDialog prompt = latestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.field_label_custom_error_empty),
                ((TextView) prompt.findViewById(R.id.text_input_error)).getText().toString());
        ((EditText) prompt.findViewById(R.id.text_input_value)).setText("Locker");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Locker", ((TextView) note.findViewById(R.id.edit_fieldlabel_text)).getText().toString());
        ((EditText) note.findViewById(R.id.edit_field_value)).setText("www.forum.com");

        password.findViewById(R.id.edit_field_menu).performClick();
        idle();
        // Position 1 of the password row's menu asks to delete the field; confirming leaves a
        // single row.
        choose(popupList(), 1);
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rows.getChildCount());
        saveEditor("Zed");

        assertTrue(activity.getCurrentFragment() instanceof CardFragment);
        // The saved card shows one field, the relabelled Locker with its web value, which is
        // linked.
        assertEquals(Arrays.asList("Locker", "www.forum.com"), Arrays.asList(
                ((TextView) activity.findViewById(R.id.view_field_title)).getText().toString(), fieldValue().getText().toString()));
        assertEquals(1, fieldValue().getUrls().length);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.view_table)).getChildCount());
    }

    @Test
    public void aCardIsDeletedFromTheMenuAfterConfirming() {
        openCard("Zed");
        // Deleting asks for confirmation; the positive button removes the card and returns to the
        // list.
        shadowOf(activity).clickMenuItem(R.id.menu_delete_card);
        idle();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.getCurrentFragment() instanceof CardListFragment);
        assertFalse(titles().contains("Zed"));
        assertNull(activity.findCard(activity.getCurrentCard() == null ? com.quanetro.pwp.model.Guid.zero() : activity.getCurrentCard()));
    }
}
