/*
 * Lets a user pick a database file from a fixed folder, enter its password, open a working copy in
 * the background and page through text screens describing it. Buttons and menu items add, edit and
 * delete cards and categories. Screens are chosen by cardIndex: -8 to -1 are the log, header,
 * database, client, cloud, card-title, template-title and category listings, then come each cached
 * card and then each template. Each edit goes through the model and then validateAndRefresh, which
 * reloads the sorted caches in the background before redrawing. The caches, cardIndex, indentLevel
 * and the output text are shared by all these paths, and many actions assume an open model.
 */
package com.quanetro.pwp.model.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quanetro.pwp.card.AccountInfo;
import com.quanetro.pwp.card.Card;
import com.quanetro.pwp.card.CardField;
import com.quanetro.pwp.card.CardStore;
import com.quanetro.pwp.card.Category;
import com.quanetro.pwp.card.DebugEntry;
import com.quanetro.pwp.card.DebugInfo;
import com.quanetro.pwp.card.Tag;
import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.model.DataModel;
import com.quanetro.pwp.model.Guid;
import com.quanetro.pwp.ui.application.DaggerApplication;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.util.AndroidUtils;
import com.quanetro.pwp.util.BackgroundTaskRunner;
import com.quanetro.pwp.util.ErrorCallback;
import com.quanetro.pwp.util.ItemComparator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

/**
 * Driver Activity for exercising the Model API.
 *
 */
public class ModelDriver extends Activity {

	// Sort Order for Categories
	CaseInsensitiveNameComparator categoryComparator = new CaseInsensitiveNameComparator(this);	

	// Default PWP Directory
	private static String dbDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/documents/pwp/";

	// Interface Widgets
	Button openDbButton;  
	Button profileDbButton;
	private Button resetSyncButton;
	private Button syncButton;
	/**
	 * The flip buttons are shown only while a database is open. Their enabled state marks the two
	 * ends of the screen range, and the swipe handler checks it too.
	 */
	Button flipLeftButton;    
	Button flipRightButton; 
	private Button chooseDbButton;
	private Button editCardButton; 
	private Button addCardButton;
	private Button deleteCardButton;	
	/**
	 * Shown by showScreen only while validated is true, that is after a validateAndRefresh pass
	 * has succeeded since the last close.
	 */
	private Button saveButton;

	// Sync Button Click and Long Click Handling
	private DriverSyncButtonListener syncClickListener = new DriverSyncButtonListener(this);

	// Debug Info and the Save-As Dialog
	private DebugInfo debugInfo;
	/**
	 * Used by the save button and after scrubbing; the dialog does its own work once shown.
	 */
	final void showSaveAsDialog() {
		final DriverSaveAsDialog dialog = new DriverSaveAsDialog(this);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.show();
	}

	// Database File Access
	EditText outputView;
	/**
	 * Shows the chosen file name with a marker of whether a password is held; the password itself
	 * is never displayed.
	 */
	TextView selectedFileView;
	/**
	 * Number of two-space steps printLine puts before each line. printHeading and indent raise it
	 * and outdent lowers it, so every screen must pair them to return it to its starting value.
	 */
	private int indentLevel;  
	/**
	 * filePath with .work appended; openDatabase opens the model on this copy rather than on the
	 * chosen file.
	 */
	String workPath;
	String filePath;
	String fileName;
	/**
	 * Held in memory only; null until entered, and reset by loadPreferences.
	 */
	String password;

	// Database Objects
	CardStore model;
	/**
	 * Cards sorted with ItemComparator. Positions here are the non-negative screen indices, and
	 * printCard checks them against a fresh sorted read from the model.
	 */
	ArrayList<Card> cards;
	/**
	 * Sorted templates, numbered on screen right after the cards.
	 */
	ArrayList<Card> templates;
	/**
	 * Null means no cloud is set up, as printCloudInfo reports.
	 */
	AccountInfo cloudInfo;
	ArrayList<Category> categories;
	/**
	 * Current screen. -8 to -1 select the info screens, 0 to cards.size()-1 a card, and the next
	 * templates.size() values a template. Example: 3 cards and 2 templates give a range of -8 to
	 * 4.
	 */
	int cardIndex = 0;

	// View State
	boolean validated; 

	// Debug Timing Variables
	private Vector<Long> timings = new Vector<Long>(0);

	/**
	 *  Nuke the Current Working Database
	 */
	private void resetDatabaseFile() {
		// Deletes PassPlusDB.pdb and its .work copy in dbDirectory, then selects that path as the
		// current file and asks for a password. openDatabase then finds no file to copy and opens
		// the .work path as it stands.
		String filename = dbDirectory + "PassPlusDB.pdb";
		File file = new File(filename);
		File work = new File(filename + ".work");
		if (file.exists()) file.delete();
		if (work.exists()) work.delete();
		filePath = file.getAbsolutePath();
		fileName = file.getName();
		openDbButton.setVisibility(View.VISIBLE);   
		profileDbButton.setVisibility(View.VISIBLE);  
		selectedFileView.setText(fileName + " [[[ NO PASSWORD ]]]");
		promptPassword();		
	}

	/**
	 * Scrub the Database, Then Show the Save Dialog
	 */
	private void scrubDatabase() {
		// Needs an open model. The cast holds because openModel only ever stores a DataModel in
		// model.
		if (model == null) {
			Toast.makeText(ModelDriver.this, "Open a PDB first!", Toast.LENGTH_SHORT).show();
			return;
		}
		DataModel temp = (DataModel)model;
		temp.scrub();
		showSaveAsDialog();
	}

	/**
	 * Show a Snack Bar w/ Error Info
	 */
	private void showErrorSnackbar() {
		// The exception is built only to supply the snackbar's error title; it is not thrown.
		PWPException pe = new PWPException(1001);
		Snackbar snackbar = Snackbar.make(findViewById(R.id.main_container), pe.getErrorTitle(), Snackbar.LENGTH_LONG);
		snackbar.setAction(getString(R.string.error_view_log), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		snackbar.show();
	}

	/**
	 * Force Show or Hide the Keyboard
	 */
	private void toggleKeyboard() {
	    // toggleSoftInput with zero flags shows the soft keyboard if it is hidden and hides it if
	    // it is shown.
	    InputMethodManager inputMgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputMgr.toggleSoftInput(0,0);
	}
	
	/**
	 *  Add a Category
	 */
	private void addCategory() {
		try {
			// PasswordDialog serves as a text prompt here: the entered value becomes the new
			// category name. Refreshing with null sets cardIndex to -1, the category screen, so
			// the new name shows at once.
			PasswordDialog pd = new PasswordDialog(ModelDriver.this, new PasswordCallback() {
				@Override
				public void onPasswordEntered(int which, String value) {
					try {
						model.addCategory(value);
						validateAndRefresh(null);
					}
					catch (Throwable t) {
						t.printStackTrace();
						Toast.makeText(ModelDriver.this, "ADD FAILED w/" + t.toString(), Toast.LENGTH_LONG).show();
					}
				}
			});
			pd.show();
		}
		catch (Throwable t) {
			t.printStackTrace();
			Toast.makeText(this, "ADD FAILED w/" + t.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Delete a Category
	 */
	private void deleteCategory() {
		try {
			// The final list is captured so the index chosen in the dialog maps to the same
			// Category object whose name filled that position.
			final ArrayList<Category> categories = model.getCategories();
			String[] names = new String[categories.size()];	
			for (int i = 0; i < names.length; i++) {
				names[i] = categories.get(i).getName();
			}
			FileListDialogHelper.createFileListDialog(this, names, 
					new FileItemClickListener() {
				@Override
				public void onFileChosen(int item) {
					try {
						model.deleteCategory(categories.get(item));
						validateAndRefresh(null);
					}
					catch (Throwable t) {
						t.printStackTrace();
						Toast.makeText(ModelDriver.this, "DELETE FAILED w/" + t.toString(), Toast.LENGTH_LONG).show();
					}
				}	
			});
		}
		catch (Throwable t) {
			t.printStackTrace();
			Toast.makeText(this, "DELETE FAILED w/ " + t.toString(), Toast.LENGTH_LONG).show();
		}	
	}

	/**
	 * Rename a Category
	 */
	private void renameCategory() {
		try {
			// Same capture as in deleteCategory, so the chosen index and the renamed Category
			// match.
			final ArrayList<Category> categories = model.getCategories();
			String[] names = new String[categories.size()];	
			for (int i = 0; i < names.length; i++) {
				names[i] = categories.get(i).getName();
			}
			FileListDialogHelper.createFileListDialog(this, names, 
					new FileItemClickListener() {
				@Override
				public void onFileChosen(final int item) {
					try {
						PasswordDialog pd = new PasswordDialog(ModelDriver.this, new PasswordCallback() {
							@Override
							public void onPasswordEntered(int which, String value) {
								try {
									// The chosen Category object is renamed in place and then
									// handed to the model.
									Category clone = categories.get(item);
									clone.setName(value);
									model.renameCategory(clone);
									validateAndRefresh(null);
								}
								catch (Throwable t) {
									t.printStackTrace();
									Toast.makeText(ModelDriver.this, "RENAME FAILED w/" + t.toString(), Toast.LENGTH_LONG).show();
								}
							}
						});
						pd.show();
					}
					catch (Throwable t) {
						t.printStackTrace();
						Toast.makeText(ModelDriver.this, "RENAME FAILED w/" + t.toString(), Toast.LENGTH_LONG).show();
					}
				}	
			});
		}
		catch (Throwable t) {
			t.printStackTrace();
			Toast.makeText(this, "RENAME FAILED w/ " + t.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Choose a File from List of Current Databases
	 */
	final void chooseFile() {
		File folder = new File(dbDirectory);
		if (!folder.exists()) {
			Toast.makeText(ModelDriver.this, "PWP directory (/sdcard/documents/pwp/) doesn't exist", Toast.LENGTH_LONG).show();	
			return;
		}

		// Filter Out Non-PWP Database Files
		final File[] files = folder.listFiles(new FilenameFilter() {
			// Keeps only candidate databases: working copies, logs, validation and save copies,
			// and sync files are hidden. Directories pass the filter and are rejected only once
			// chosen.
			@Override
			public boolean accept(File dir, String filename) {
				if (filename.endsWith(".work")) return false;
				if (filename.endsWith(".log")) return false;
				if (filename.endsWith(".validate")) return false;
				if (filename.endsWith(".save.pdb")) return false;
				if (filename.startsWith("LOCAL_SYNC")) return false;
				if (filename.startsWith("REMOTE_SYNC")) return false;
				return true;
			}
		});

		// Check to See If There Are Some Non-Special Files (null when the folder can't be listed)
		if (files == null || files.length == 0) {
			Toast.makeText(ModelDriver.this, "Empty PWP directory (/sdcard/documents/pwp/)", Toast.LENGTH_LONG).show();	
			return;
		}

		// Create a List of Current Database Files in the Folder
		String[] filenames = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			filenames[i] = files[i].getName();
		}

		// Prompt User to Select One
		FileListDialogHelper.createFileListDialog(this, filenames, 
				new FileItemClickListener() {
			@Override
			public void onFileChosen(int item) {
				// item indexes files directly because filenames was built in the same order.
				File file = files[item];
				if (file.isDirectory()) {
					Toast.makeText(ModelDriver.this, "Choose a valid PDB! This is a folder.", Toast.LENGTH_LONG).show();	
				}
				else {
					// Choosing a file shows the open and profile buttons and then prompts for a
					// password, whose callback saves the file path to preferences.
					filePath = file.getAbsolutePath();
					fileName = file.getName();
					openDbButton.setVisibility(View.VISIBLE);   
					profileDbButton.setVisibility(View.VISIBLE);  
					selectedFileView.setText(fileName + " [[[ NO PASSWORD ]]]");
					promptPassword();
				}
			}	
		});
	}

	/**
	 * Display an Active Screen (main app behavior)
	 * @param which
	 */
	private void showScreen(int which) {
		// Negative indices pick an info screen and hide the card buttons; an unknown negative
		// value throws.
		if (which < 0) {
			switch (which) {
			case -1:
				printCategories();
				break;
			case -2:
				printTemplateTitles();
				break;
			case -3:
				printCardTitles();
				break;
			case -4:
				printCloudInfo();
				break;
			case -5:
				printClientInfo();
				break;
			case -6:
				printDatabaseInfo();
				break;
			case -7:
				printHeader();
				break;
			case -8:
				showLog();
				break;
			default:
				throw new RuntimeException("Invalid Screen Index");
			}
			editCardButton.setVisibility(View.GONE);
			addCardButton.setVisibility(View.GONE);
			deleteCardButton.setVisibility(View.GONE);
		}
		else {
			// Non-negative indices print a card or template. Edit, add and delete are offered only
			// on real cards. Example: with 3 cards, index 3 is the first template and hides them.
			printCard(which);
			if (which < cards.size()) {
				editCardButton.setVisibility(View.VISIBLE);
				addCardButton.setVisibility(View.VISIBLE);
				deleteCardButton.setVisibility(View.VISIBLE);
			}
			else {
				editCardButton.setVisibility(View.GONE);
				addCardButton.setVisibility(View.GONE);
				deleteCardButton.setVisibility(View.GONE);
			}
		}
		// The save button follows validated on every redraw, whatever the screen.
		if (validated) saveButton.setVisibility(View.VISIBLE);
		else saveButton.setVisibility(View.GONE);
	}

	/**
	 * Show a Card Editor (main app behavior)
	 * @param card
	 */
	private void showCardEditor(final Card card) {
		// The editor gets the cached categories as an array to choose from. On dismiss, a saved
		// card is written through the model on the main thread, and the refresh is keyed to its
		// guid so the view returns to that card after resorting.
		final DriverEditDialog dialog = new DriverEditDialog(this, card, categories.toArray(new Category[]{}));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface di) {
				if (dialog.isSaved()) {
					DaggerApplication.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							try {
								model.saveCard(dialog.getCard());
								validateAndRefresh(dialog.getCard().getGuid());
							}
							catch (Throwable t) {
								t.printStackTrace();
								Toast.makeText(ModelDriver.this, "EDIT FAILED w/ " + t.toString(), Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}
		});
		dialog.show();
	}

	/**
	 * Make Sure Associations Are Up To Date
	 */
	void validateAndRefresh(final Guid changedOne) {

		// Pull Down the Entire Database to Check Mods
		Runnable validateTask = new Runnable() {
			// Runs in the background. It calls onPasswordChanged with the current password and a
			// path ending .validate beside the chosen file, then replaces the three caches with
			// fresh sorted copies before the callback redraws.
			@Override
			public void run() {	
				((DataModel)model).onPasswordChanged(password, filePath+".validate");	
				cards = model.getCards();
				templates = model.getTemplates();
				categories = model.getCategories();
				Collections.sort(cards, new ItemComparator());
				Collections.sort(templates, new ItemComparator());  
				Collections.sort(categories, categoryComparator);
				// cardIndex falls back to -1, the category screen, unless changedOne is found
				// among the cards; the loop keeps the last matching position. Example: if
				// changedOne belongs to the third card after sorting, cardIndex becomes 2.
				cardIndex = -1;
				if (changedOne != null) {
					for (int i = 0; i < cards.size(); i++) {
						if (cards.get(i).getGuid().equals(changedOne)) {
							cardIndex = i; 
						}
					}
				}
			}
		};		

		// Asynch Callback Redraws The UI
		ErrorCallback errorCb = new ErrorCallback() {
			// A null error means the task finished. validated is set before refreshScreen so that
			// showScreen reveals the save button, and a failing redraw is reported as a toast.
			@Override
			public void onError(Throwable error) {
				if (error == null) {
					try {
						validated = true;
						refreshScreen();
					}
					catch (Throwable t) {
						Toast.makeText(ModelDriver.this, "Redraw (after validation) Failed w/ " + t.toString(), Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(ModelDriver.this, "Validation Failed w/ "+ error.toString(), Toast.LENGTH_LONG).show();
				}
			}
		};

		// The Actual Validate Operation
		new BackgroundTaskRunner(ModelDriver.this).runWithProgress(
				validateTask, errorCb, "Validating Results");
	}

	/**
	 * Swipe to Flip Cards
	 */
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Only horizontal flings of at least 400 px/s flip screens. A leftward (negative)
			// fling moves forward, a rightward one moves back. Each direction flips only while
			// its button is shown and enabled.
			if (Math.abs(velocityX) >= 400) {
				if (velocityX < 0) {
					if (flipRightButton.isEnabled() && flipRightButton.getVisibility() == View.VISIBLE) {
						nextScreen();
					}
				}
				else {
					if (flipLeftButton.isEnabled() && flipLeftButton.getVisibility() == View.VISIBLE) {
						previousScreen();
					}
				}
			}
			return false;
		}

		// Mostly horizontal drags return true, so the touch listener on outputView reports them as
		// handled. Vertical drags return false and are left to the text view's own scrolling.
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (Math.abs(distanceX) > Math.abs(distanceY)) {
				return true;
			}
			return false;
		}
	};

	/**
	 * Locks an open model before the activity goes away. Any failure while locking is ignored so
	 * that super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {  
		if (model != null) {
			try {
				model.lock();
			}
			catch (Throwable err) {				
			}
		}
		super.onDestroy();
	}

	/**
	 * Print a Heading and Indent What Follows
	 * @param title
	 */
	private void printHeading(String title) {
		// Each heading raises indentLevel by one, so the caller must outdent after the heading's
		// content.
		printLine("** " + title + " **");
		indent();
	}	

	/**
	 * Appends one line by reading the whole output text, adding the indented line and setting the
	 * text back. Example: indentLevel 2 and "abc" append "    abc" plus a newline. A negative
	 * level adds no spaces.
	 */
	private void printLine(String line) {
		line += "\n";
		String newLine = "";
		String oldLine = outputView.getText().toString();
		for (int i = 0; i < indentLevel; i++) {
			newLine = newLine + "  ";
		}
		newLine += line;
		line = oldLine + newLine;
		outputView.setText(line);
	}

	/**
	 * Expects which from 0 to cards.size()+templates.size()-1 and throws outside that range.
	 */
	private void printCard(int which) {

		// Make Sure Screen Holds Legal Info 
		int cardCount = cards.size();
		int templateCount = templates.size();
		if (which < 0 || which >= (cardCount+templateCount)) {
			throw new RuntimeException("Printing an illegal card index!!");			
		}

		// Retrieve the Correct Card
		boolean pending = false;
		Card card; 
		// Indices past the card list address templates. Example: cardCount = 3 and which = 4 gives
		// templates.get(1), headed "Template 2".
		if (which >= cardCount) {
			pending = true;
			card = templates.get(which - cardCount);	
		}
		else {
			// For cards, a fresh sorted list from the model is compared by guid with the cache at
			// the same position. A mismatch means the cache is stale, and the screen throws
			// instead of printing it.
			ArrayList<Card> trySorted = model.getCards();
			Collections.sort(trySorted, new ItemComparator());
			card = trySorted.get(which);
			if (!card.getGuid().equals(cards.get(which).getGuid())) {
				throw new RuntimeException("Cards Cache Not Valid in printCard()");
			}
		}
		if (pending) printHeading("Template " + ((which + 1) - cardCount));
		else printHeading("Card " + (which + 1));

		// Show Card Title
		String title = card.getTitle();
		printLine(title);

		// Show Card Mru/Pin
		if (card.isPinned()) {
			// Pinned is shown as favorite for cards and as most-used for templates.
			if (pending) printLine("[most-used template]");
			else printLine("[favorite]");		
		}
		else {
			if (pending) printLine("[NOT most-used]");
			else printLine("[NOT favorite]");				
		}

		// Show Categories
		printHeading("Categories");
		ArrayList<Tag> tags = card.getTags();
		// A card with no tags is listed as Unfiled.
		if (tags.size() == 0) {
			printLine("Unfiled");	
		}
		else {			
			for (int i = 0; i < tags.size(); i++) {
				printLine(tags.get(i).getName());
			}			
		}
		outdent();

		// Show Card Fields
		printHeading("Fields");
		ArrayList<CardField> fields = card.getFields();
		for (int j = 0; j < fields.size(); j++) {
			printLine(fields.get(j).getLabel());
			indent();
			// An empty value prints a placeholder so the field still gets a value line.
			if ((fields.get(j).getValue()).length() == 0) {
				printLine("[[NO VALUE]]");
			}
			else {
				printLine(fields.get(j).getValue());
			}
			// Field Type
			switch (fields.get(j).getType()) {
			case 0:
				printLine("[Text Type]");
				break;
			case 1:
				printLine("[Password Type]");
				break;
			case 2:
				printLine("[Phone Type]");
				break;
			case 3:
				printLine("[URL Type]");
				break;
			case 4:
				printLine("[Email Type]");
				break;
			case 5:
				printLine("[Number Type]");
				break;
			case 6:
				printLine("[Date Type]");
				break;
			default:
				printLine("[[NO TYPE]]");
				break;			
			}
			printLine("isDeleted = " + fields.get(j).isDeleted());
			printLine("isHidden = " + fields.get(j).isHidden());
			outdent();
		}
		outdent();

		// Show Card Notes
		printHeading("Notes");
		String str = card.getNotes();
		if (str.length() == 0) {
			printLine("[[NO NOTES]]");
		}
		else {
			printLine(str);
		}
		outdent();  

		// Show Card GUID
		printHeading("GUID");
		printLine(card.getGuid().toString());
		outdent();

		// Closes the Card or Template heading. With the inner pairs, this returns indentLevel to
		// its value on entry.
		outdent();
	}

	/**
	 * Goes to screen -8, the log, which is the lowest index, so the left flip is disabled and the
	 * right one enabled.
	 */
	private void showHomeScreen() {
		cardIndex = -8;
		outputView.setText("");
		showScreen(cardIndex);
		// Scrolls to the end of the log 150 ms later. The amount is the text height below the
		// visible area. Example: 2000 px of text in an 800 px view gives 1200, and the view
		// scrolls to 1250. Text shorter than the view is not scrolled.
		outputView.postDelayed(new Runnable() {
			@Override
			public void run() {
				int scrollAmount = outputView.getLayout().getLineTop(outputView.getLineCount()) - outputView.getHeight(); 
				if (scrollAmount > 0) {
					outputView.scrollTo(0, scrollAmount + 50);
				}
			}
		}, 150);
		if (cardIndex == -8) flipLeftButton.setEnabled(false);
		flipRightButton.setEnabled(true);
	}

	/**
	 * Prints one line a level deeper than the current one and restores the level.
	 */
	private void printIndented(String line) {
		indent();
		printLine(line);	
		outdent();
	}

	/**
	 * After clearing through the model, it shows the log screen again so the cleared log is
	 * displayed.
	 */
	private void clearLog() {
		if (model == null) {
			Toast.makeText(ModelDriver.this, "Open a PDB first!", Toast.LENGTH_SHORT).show();
			return;			
		}
		model.clearLog();
		showHomeScreen();
	}

	private void changePassword() {
		if (model == null) {
			Toast.makeText(ModelDriver.this, "Open a PDB first!", Toast.LENGTH_SHORT).show();
			return;			
		}

		// A null or empty entry is rejected before the model is touched. On success the in-memory
		// password is replaced, so later validation uses the new one. The refresh keeps the
		// current card if one is shown; otherwise it returns to the category screen.
		PasswordDialog pd = new PasswordDialog(ModelDriver.this, new PasswordCallback() {
			@Override
			public void onPasswordEntered(int which, String value) {
				try {
					if (value == null || value.length() == 0) {
						throw new RuntimeException("Invalid Password");
					}
					model.changePassword(value);
					password = value;
					selectedFileView.setText(fileName + " [password = ********]");	
					if (cardIndex >= 0 && cardIndex < cards.size()) {
						validateAndRefresh(cards.get(cardIndex).getGuid());
					}
					else {
						validateAndRefresh(null);					
					}	
				}
				catch (Throwable t) {
					t.printStackTrace();
					Toast.makeText(ModelDriver.this, "PASSWORD CHANGE FAILED w/" + t.toString(), Toast.LENGTH_LONG).show();
				}
			}
		});
		pd.show();
	}

	/**
	 * Save/Restore Database Info
	 */
	private void loadPreferences() {
		// Clears the three fields first, so an absent or empty stored path leaves them null, which
		// onCreate shows as no file selected. A password is read only when a path is stored, and
		// savePreferences removes that key.
		fileName = null;
		filePath = null;
		password = null;
		SharedPreferences prefs = getSharedPreferences("com.quanetro.pwp.model.driver", MODE_PRIVATE);
		String file = prefs.getString("filepath", null);
		if (file != null && file.length() > 0) {
			filePath = file;
			fileName = new File(filePath).getName();
			String pw = prefs.getString("password", null);
			if (pw != null && pw.length() > 0) {
				password = pw;
			}
		}
	}

	final void savePreferences() {
		SharedPreferences prefs = getSharedPreferences("com.quanetro.pwp.model.driver", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// SharedPreferences treats a null value as removing the key. commit() writes
		// synchronously. The password stays in memory only, and one saved earlier is removed.
		editor.putString("filepath", filePath);
		editor.remove("password");
		editor.commit();
	}

	final void promptPassword() {
		PasswordDialog pd = new PasswordDialog(this, new PasswordCallback() {
			@Override
			public void onPasswordEntered(int which, String value) {
				// The file is saved to preferences as soon as the password is entered.
				password = value;
				selectedFileView.setText(fileName + " [password = ********]");	
				savePreferences();
			}
		});
		pd.show();
	}

	/**
	 * Opening needs a chosen file and a password. The chosen file is copied to the .work path when
	 * it exists, and the model is opened on that copy. onOpenFinished handles both success and
	 * failure.
	 */
	final void openDatabase() {
		try {
			// Both checks report through onOpenFinished with a non-null error, so they show a toast
			// and leave the buttons unchanged.
			if (filePath == null) {
				throw new RuntimeException("Please choose a file!");
			}
			if (password == null) {
				throw new RuntimeException("Please enter a password!");
			}

			// Work on a Temporary Copy
			workPath = filePath + ".work";
			if (AndroidUtils.fileExists(filePath)) {
				AndroidUtils.copyFile(filePath, workPath);
			}

			Runnable openTask = new Runnable() {
				@Override
				public void run() {
					openModel(workPath, password);
				}
			};
			ErrorCallback errorCb = new ErrorCallback() {
				@Override
				public void onError(Throwable error) {
					onOpenFinished(error);
				}
			};
			// openModel runs in the background. onOpenFinished(null) then switches the UI into the
			// open state.
			new BackgroundTaskRunner(ModelDriver.this).runWithProgress(openTask, errorCb, "Opening " + fileName);
		}
		catch (Throwable error) {
			onOpenFinished(error);
		}
	}

	/**
	 * Check a Profile of Database Open Time
	 */
	final void profileDatabase() {
		// Runs directly in the click handler, not in the background. A separate DataModel opens a
		// fresh .work copy and fetches cards twice, and each duration is printed in milliseconds;
		// the second fetch shows the cost of a repeat read. The current model and caches are
		// untouched, and the profiler is locked at the end.
		try {
			// Work on a Temporary Copy
			workPath = filePath + ".work";
			AndroidUtils.copyFile(filePath, workPath);

			long startOpen = System.currentTimeMillis();
			DataModel modelProfiler = new DataModel();
			modelProfiler.openDatabaseFile(workPath, password);
			long openMs = System.currentTimeMillis() - startOpen;
			printLine("Open time = " + openMs);
			long startCards = System.currentTimeMillis();
			modelProfiler.getCards();
			long cardMs = System.currentTimeMillis() - startCards;
			printLine("Card time = " + cardMs);
			long startRefresh = System.currentTimeMillis();
			modelProfiler.getCards();
			long refreshMs = System.currentTimeMillis() - startRefresh;
			printLine("Card Refresh time = " + refreshMs);
			modelProfiler.lock();
			Toast.makeText(ModelDriver.this, "Profile Finished!", Toast.LENGTH_LONG).show();
		}
		catch (Throwable t) {
			t.printStackTrace();
			Toast.makeText(ModelDriver.this, "Profile Failed! See logcat", Toast.LENGTH_LONG).show();			
		}
	}

	/**
	 * Locks and drops the model and clears the card caches, then puts the buttons back into the
	 * file-selection state. The button and display reset runs even if the cleanup throws.
	 */
	final void closeDatabase() {
		try {
			if (model != null) {
				model.lock();
				model = null;
			}
			// Reloads the saved file so the label shows the last saved selection. The password is
			// never saved, so it has to be entered again.
			loadPreferences();
			selectedFileView.setText(fileName + (password == null ? " [[[ NO PASSWORD ]]]" : " [password = ********]"));	
			cards = null;
			templates = null;	
		}
		catch (Throwable error) {
			error.printStackTrace();
			Toast.makeText(ModelDriver.this, error.toString(), Toast.LENGTH_LONG).show();
		}

		// Visible Button
		openDbButton.setVisibility(View.VISIBLE);   
		profileDbButton.setVisibility(View.VISIBLE);  
		chooseDbButton.setVisibility(View.VISIBLE);
		resetSyncButton.setVisibility(View.GONE);
		syncButton.setVisibility(View.GONE);

		// Buttons
		flipLeftButton.setVisibility(View.GONE);     
		flipRightButton.setVisibility(View.GONE);   
		editCardButton.setVisibility(View.GONE); 
		addCardButton.setVisibility(View.GONE);
		deleteCardButton.setVisibility(View.GONE);
		flipLeftButton.setEnabled(true);
		flipRightButton.setEnabled(true);

		// Display
		outputView.setText("");
		saveButton.setVisibility(View.GONE);
		// Reset so the save button stays hidden until a later validation succeeds.
		validated = false;
	}

	/**
	 * Open a Generic Data Model Object
	 * @param path
	 * @param pw
	 */
	final void openModel(String path, String pw) {
		// Called on the background task from openDatabase. It records eight timestamps in timings,
		// one at the start and one after each of seven steps, which printHeader turns into
		// per-step durations. model is assigned only after every load succeeds. On failure the
		// partly opened store is locked, with lock errors ignored, and the cause is rethrown as a
		// PWPException.
		CardStore modelAttempt = null;
		try {
			timings.clear();
			timings.addElement(System.currentTimeMillis());
			modelAttempt = new DataModel();
			((DataModel)modelAttempt).openDatabaseFile(path, pw);
			timings.addElement(System.currentTimeMillis());
			categories = modelAttempt.getCategories();
			Collections.sort(categories, categoryComparator);
			timings.addElement(System.currentTimeMillis());
			cards = modelAttempt.getCards();
			Collections.sort(cards, new ItemComparator());
			timings.addElement(System.currentTimeMillis());
			templates = modelAttempt.getTemplates();
			Collections.sort(templates, new ItemComparator());  
			timings.addElement(System.currentTimeMillis());
			cloudInfo = modelAttempt.getCloudInfo();
			timings.addElement(System.currentTimeMillis());
			debugInfo = ((DataModel)modelAttempt).getStatistics();
			timings.addElement(System.currentTimeMillis());

			model = modelAttempt;
			timings.addElement(System.currentTimeMillis());

			// elementAt(7) minus elementAt(0) is the whole span, the same total printHeader shows.
			long timeTotals = timings.elementAt(7) - timings.elementAt(0);
			Log.i("DVZ ==>>", "Model Open Time = " + timeTotals);
		}
		catch (Throwable error) {
			if (modelAttempt != null) {
				try {
					modelAttempt.lock();
				}
				catch (Throwable t) {					
				}
			}
			throw new PWPException(error);
		}
	}

	/**
	 * On success it shows the first card, or the header screen -7 when there are no cards, and
	 * switches the buttons to the open state. cardIndex is never -8 here, so the left flip starts
	 * enabled.
	 */
	private void onOpenFinished(Throwable error) {
		if (error == null) {
			cardIndex = -7;
			if (cards.size() > 0) {
				cardIndex = 0;
			}
			showScreen(cardIndex);	

			openDbButton.setVisibility(View.GONE);   
			profileDbButton.setVisibility(View.GONE);  
			chooseDbButton.setVisibility(View.GONE);
			resetSyncButton.setVisibility(View.VISIBLE);
			syncButton.setVisibility(View.VISIBLE);

			flipLeftButton.setVisibility(View.VISIBLE);     
			flipRightButton.setVisibility(View.VISIBLE);   
			flipLeftButton.setEnabled(cardIndex != -8);
			flipRightButton.setEnabled(true);
			
			// Android Memory Check
			Runtime rt = Runtime.getRuntime();
			// A collection is requested before the memory figures are logged. usedMemory is total
			// minus free.
			rt.gc();
			ErrorLog.info("totalMemory = " + rt.totalMemory());
			ErrorLog.info("freeMemory = " + rt.freeMemory());
			ErrorLog.info("maxMemory = " + rt.maxMemory());
			ErrorLog.info("usedMemory = " + (rt.totalMemory() - rt.freeMemory()));
		}
		else {
			error.printStackTrace();
			Toast.makeText(ModelDriver.this, error.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Advances one screen and disables the right flip on the last one, index
	 * cards.size()+templates.size()-1. Example: 3 cards and 2 templates disable it at index 4.
	 * With neither cards nor templates, the category screen -1 is last. Moving forward always
	 * re-enables the left flip.
	 */
	final void nextScreen() {
		cardIndex++;
		outputView.setText("");
		showScreen(cardIndex);
		if (cardIndex == cards.size() + templates.size() - 1) {
			flipRightButton.setEnabled(false);
		}
		flipLeftButton.setEnabled(true);
	}

	/**
	 * -8 is the lowest screen, so reaching it disables the left flip.
	 */
	final void previousScreen() {
		cardIndex--;
		outputView.setText("");
		showScreen(cardIndex);
		if (cardIndex == -8) flipLeftButton.setEnabled(false);
		flipRightButton.setEnabled(true);
	}

	/**
	 * Redraws the current screen from the caches after clearing the output.
	 */
	final void refreshScreen() {
		outputView.setText("");
		showScreen(cardIndex);
	}

	/**
	 * Show the Log File (a stub model supplies its path if none is open)
	 */
	private void showLog() {
		// With no database open, a new DataModel supplies the path for getLogPath().
		CardStore store = model;
		// Reads the whole log file into a byte array sized from its length, decodes it as UTF-8
		// and replaces the output text instead of appending. Any failure, such as a missing file,
		// is rethrown as a PWPException out of showScreen.
		if (store == null) {
			store = new DataModel();
		}		
		String filename = store.getLogPath();
		try {
			File file = new File(filename);
			FileInputStream fis = new FileInputStream(file);
			byte[] bytes = new byte[(int)file.length()];
			try {
				fis.read(bytes);
			} finally {
				fis.close();
			}
			String str = new String(bytes, "UTF-8");
			outputView.setText(str);
		}
		catch (Throwable error) {
			throw new PWPException(error);
		}
	}

	/**
	 * Print Database Header
	 */
	private void printHeader() {
		// Depends on openModel having filled all eight timings. Each timing line is the gap
		// between neighbouring timestamps. Example: timestamps 100 and 160 at positions 0 and 1
		// print "60 = open time".
		printLine("Database opened successfully!");
		printLine("");
		printHeading("Title");
		printLine(filePath);
		printLine("");
		outdent();

		printHeading("Model Times");
		Long[] mt = timings.toArray(new Long[] {});
		printLine(Long.toString(mt[1] - mt[0]) + " = open time");
		printLine(Long.toString(mt[2] - mt[1]) + " = category time");
		printLine(Long.toString(mt[3] - mt[2]) + " = card(s) time");
		printLine(Long.toString(mt[4] - mt[3]) + " = template(s) time");
		printLine(Long.toString(mt[5] - mt[4]) + " = cloud info time");
		printLine(Long.toString(mt[6] - mt[5]) + " = debug info time");
		printLine(Long.toString(mt[7] - mt[6]) + " = close time");
		printLine(Long.toString(mt[7] - mt[0]) + " = total time");
		printLine("");
		outdent();

		printHeading("Header");
		printLine("GUID");
		printIndented(debugInfo.guid.toString());
		printLine("Version");
		printIndented(Integer.toString(debugInfo.version));
		printLine("Read/Write version");
		printIndented(Integer.toString(debugInfo.readWriteVersion));
		printLine("Primary record IDs");
		indent();
		// recordIds is read at positions 0 to 6, one per primary record.
		printLine("DB Info recId = " + debugInfo.recordIds[0]);
		printLine("Category recId = " + debugInfo.recordIds[1]);
		printLine("Card Title recId = " + debugInfo.recordIds[2]);
		printLine("Template Title recId = " + debugInfo.recordIds[3]);      
		printLine("Client Info recId = " + debugInfo.recordIds[4]);      
		printLine("Field Info recId = " + debugInfo.recordIds[5]);      
		printLine("Cloud Info recId = " + debugInfo.recordIds[6]);         
		outdent();
		outdent();
	}

	/**
	 * Print Database Info
	 */
	private void printDatabaseInfo() {
		// This and the header and client screens read debugInfo, which openModel sets.
		printHeading("Database Info");
		printLine("Username");
		printIndented(debugInfo.username);
		printLine("Password Checksum");
		indent();
		String data = "";
		// Each checksum byte prints as two lowercase hex digits, so a value of 10 prints as 0a.
		for (int j = 0; j < debugInfo.passwordChecksum.length; j++) {
			data += String.format("%02x", debugInfo.passwordChecksum[j]);
		}
		printLine(data);
		outdent();
		printLine("Flags");
		indent();
		printLine("DBFLAG_DIRTY = " + debugInfo.dirty);
		printLine("DBFLAG_PASSWORD_DIRTY = " + debugInfo.passwordDirty);
		printLine("DBFLAG_SORT_FIELD_TITLES = " + debugInfo.sortFieldTitles);
		printLine("DBFLAG_SORT_CATEGORIES = " + debugInfo.sortCategories);
		printLine("DBFLAG_SORT_CARDS = " + debugInfo.sortCards);
		printLine("DBFLAG_SORT_TEMPLATES = " + debugInfo.sortTemplates);
		outdent();
		printLine("Sync Count");
		printIndented(Integer.toString(debugInfo.syncCount));
		outdent();
	}

	/**
	 * Print All Client Info
	 */
	private void printClientInfo() {
		// Adds one sub-heading per entry of debugInfo.clients, numbered from 0. The outdent at the
		// end of each loop pass closes that sub-heading.
		printHeading("Client Info");
		for (int i = 0; i < debugInfo.clients.length; i++) {
			DebugEntry entry = debugInfo.clients[i];
			printHeading("Client " + i);
			printLine("Client GUID");
			printIndented(entry.guid.toString());
			printLine("Password Checksum");
			indent();
			String data = "";
			for (int j = 0; j < entry.passwordChecksum.length; j++) {
				data += String.format("%02x", entry.passwordChecksum[j]);
			}
			printLine(data);
			outdent();
			printLine("Client Sync Count");
			printIndented(Integer.toString(entry.syncCount));
			outdent();
		}
		outdent();
	}

	/**
	 * Print Cloud Info
	 */
	private void printCloudInfo() {
		printHeading("Cloud Info");
		if (cloudInfo == null) {
			printLine("NO CLOUD SET UP");
			
		}
		else {
			printLine("Email");
			printIndented(cloudInfo.getEmail());
			printLine("Sync Id");
			printIndented(cloudInfo.getSyncId());
			printLine("Cloud Type");
			indent();
			// Only cloud type 3 has a name here; every other value is printed as unknown.
			int num = cloudInfo.getCloudType();
			String cloudStr = Integer.toString(num);
			if (num == 3) {
				cloudStr += " (Amazon Cloud)";
			}
			else {
				cloudStr += " (UNKNOWN CLOUD)";		
			}
			printLine(cloudStr);
			outdent();
		}
		outdent();
	}

	/**
	 * Print All Card Titles
	 */
	private void printCardTitles() {
		// Lists the cached cards in screen order, each with its guid one level deeper.
		printHeading("Card Titles");
		for (int i = 0; i < cards.size(); i++) {
			printLine(cards.get(i).getTitle());
			indent();
			printLine(cards.get(i).getGuid().toString());
			outdent();
		}
		outdent();
	}

	/**
	 * Print All Template Titles
	 */
	private void printTemplateTitles() {
		// Lists the cached templates in the same order the template screens use.
		printHeading("Template Titles");
		for (int i = 0; i < templates.size(); i++) {
			printLine(templates.get(i).getTitle());
			indent();
			printLine(templates.get(i).getGuid().toString());
			outdent();
		}
		outdent();
	}

	/**
	 * Print All Categories
	 */
	private void printCategories() {
		// Lists the cached categories as sorted by categoryComparator.
		printHeading("Categories");
		for (int i = 0; i < categories.size(); i++) {
			printLine(categories.get(i).getName());
		}
		outdent();
	}
	
	/**
	 * No bound is kept; printLine treats any level below one as no indent.
	 */
	private void indent() {
		indentLevel++;
	}

	private void outdent() {
		indentLevel--;
	}

	/**
	 * Reached only from the edit button, which showScreen shows only for card indices, so
	 * cardIndex lies within cards.
	 */
	final void editSelectedCard() {
		showCardEditor(cards.get(cardIndex));
	}

	/**
	 * Offers the model's templates in the order getTemplates returns them, with NONE appended as
	 * the last choice. Example: 3 templates give 4 choices, and item 3 is NONE, which passes a
	 * null guid to newCardFrom. The new card goes to the editor and is stored only if the editor
	 * is saved.
	 */
	final void addCard() {
		try {	
			final ArrayList<Card> list = model.getTemplates();
			final String[] ss = new String[list.size()+1];
			for (int i = 0; i < list.size(); i++) {
				ss[i] = list.get(i).getTitle();	
			}	
			ss[ss.length-1] = "NONE";
			FileListDialogHelper.createFileListDialog(this, ss, 
					new FileItemClickListener() {
				@Override
				public void onFileChosen(int item) {
					try {
						Card template = null;
						if (item != (ss.length-1)) {
							template = list.get(item);
						}
						Card card = model.newCardFrom(template == null ? null : template.getGuid());
						showCardEditor(card);
					}
					catch (Throwable t) {
						t.printStackTrace();
						Toast.makeText(ModelDriver.this, "ADD FAILED w/ " + t.toString(), Toast.LENGTH_LONG).show();
					}
				}	
			});	
		}
		catch (Throwable t) {
			t.printStackTrace();
			Toast.makeText(this, "ADD FAILED w/ " + t.toString(), Toast.LENGTH_LONG).show();
		}
	}

	final void deleteCard() {
		try {
			AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
			alert_box.setTitle("Delete Card");
			alert_box.setMessage("Are you sure you want to delete this card?");             
			alert_box.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						// After deleting the shown card, it moves to the card before it and
						// refreshes keyed to that card's guid. Example: deleting index 2 reselects
						// the card that was at index 1. Deleting card 0 leaves cardIndex -1 and
						// refreshes with null, which shows the category screen.
						model.deleteCard(cards.get(cardIndex).getGuid());
						cardIndex--;
						if (cardIndex >= 0) {
							validateAndRefresh(cards.get(cardIndex).getGuid());						
						}
						else {
							validateAndRefresh(null);
						}
					}
					catch (Throwable t) {
						t.printStackTrace();
						Toast.makeText(ModelDriver.this, "DELETE FAILED w/ " + t.toString(), Toast.LENGTH_LONG).show();
					}
				}
			});
			alert_box.setNegativeButton("No", null);
			alert_box.show();   
		}
		catch (Throwable t) {
			t.printStackTrace();
			Toast.makeText(this, "DELETE FAILED w/ " + t.toString(), Toast.LENGTH_LONG).show();
		}	
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Wires each button to its action, restores the last file from preferences and sets the
		// initial label. Open and profile stay hidden until a file is chosen. Later open and close
		// calls set the remaining buttons.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.model_driver);

		// Database Interface Buttons
		openDbButton = (Button) findViewById(R.id.driver_open_db_button);
		openDbButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				openDatabase();
			}
		});	  
		profileDbButton = (Button) findViewById(R.id.driver_profile_db_button);
		profileDbButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				profileDatabase();
			}
		});	    
		flipLeftButton = (Button) findViewById(R.id.driver_flip_left);
		flipLeftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				// The flip is posted so it runs after the click handling returns; the right flip
				// does the same.
				flipLeftButton.post(new Runnable() {
					public void run() {
						previousScreen();
					}
				});
			}
		});
		flipRightButton = (Button) findViewById(R.id.driver_flip_right);
		flipRightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				flipRightButton.post(new Runnable() {
					public void run() {
						nextScreen();
					}
				});
			}
		});   
		resetSyncButton = (Button) findViewById(R.id.driver_reset);
		resetSyncButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				closeDatabase();
			}
		});
		syncButton = (Button) findViewById(R.id.driver_sync);
		// One listener object handles both tap and long press on the sync button.
		syncButton.setOnClickListener(syncClickListener);
		syncButton.setOnLongClickListener(syncClickListener);

		// View Fields
		outputView = (EditText) findViewById(R.id.driver_output);            
		selectedFileView = (TextView) findViewById(R.id.driver_selected_file_value);

		// Load Up Last Used Database File, Password
		loadPreferences();
		if (fileName == null && filePath == null) {
			selectedFileView.setText("[[[ NO FILE SELECTED ]]]");
			openDbButton.setVisibility(View.GONE);   
			profileDbButton.setVisibility(View.GONE);      
		}
		else if (password == null) {
			selectedFileView.setText(fileName + " [[[ NO PASSWORD ]]]");
		}
		else {
			selectedFileView.setText(fileName + " [password = ********]");	    
		}

		// Choose an Existing PWP PDB
		chooseDbButton = (Button) findViewById(R.id.driver_choose_db_button);
		chooseDbButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				chooseFile();
			}
		});

		editCardButton = (Button) findViewById(R.id.edit_card);
		editCardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				editSelectedCard();
			}
		});	    
		addCardButton = (Button) findViewById(R.id.add_card);
		addCardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				addCard();
			}
		});	   
		deleteCardButton = (Button) findViewById(R.id.delete_card);
		deleteCardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				deleteCard();
			}
		});	       

		// Save Database Changes After Validation
		saveButton = (Button) findViewById(R.id.save_db);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				showSaveAsDialog();
			}
		});	
		validated = false;

		// Screen Modification Behavior 		
		final GestureDetector gestureDetector = new GestureDetector(gestureListener);
		// Touches on the output view go to the gesture detector, and its result decides whether
		// the view still handles the event itself.
		outputView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	/**
	 * Menu item ids, matched in onMenuItemSelected. NOLOGIN opens the log screen.
	 */
	private static final int DO_ADD = 0;
	private static final int DO_DELETE = 1;
	private static final int DO_RENAME = 2;
	private static final int CHANGE_PASSWORD = 3;
	private static final int NOLOGIN = 4;
	private static final int CLEAR_LOG = 5;
	private static final int RESET_SYNC = 6;
	private static final int RESET_DATABASE = 7;
	private static final int SCRUB_DATABASE = 8;
	private static final int SHOW_ERROR = 9;
	private static final int TOGGLE_KEYBOARD = 10;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// All items are in group 0, with menu order 1 to 11 matching the ids plus one.
		menu.add(0, DO_ADD, 1, "+ Category");
		menu.add(0, DO_DELETE, 2, "- Category");
		menu.add(0, DO_RENAME, 3, "R Category");
		menu.add(0, CHANGE_PASSWORD, 4, "Change PW");
		menu.add(0, NOLOGIN, 5, "View Log");
		menu.add(0, CLEAR_LOG, 6, "Clear Log");
		menu.add(0, RESET_SYNC, 7, "Reset Sync");
		menu.add(0, RESET_DATABASE, 8, "First Use");
		menu.add(0, SCRUB_DATABASE, 9, "Scrub DB");
		menu.add(0, SHOW_ERROR, 10, "Error Display");
		menu.add(0, TOGGLE_KEYBOARD, 11, "Toggle Keyboard");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Runs the chosen action, then still passes the same item to the superclass.
		switch (item.getItemId()) {
		case DO_ADD:
			addCategory();
			break;
		case DO_DELETE:
			deleteCategory();
			break;
		case DO_RENAME:
			renameCategory();
			break;
		case CHANGE_PASSWORD:
			changePassword();
			break;			
		case NOLOGIN:
			showHomeScreen();
			break;			
		case CLEAR_LOG:
			clearLog();
			break;	
		case RESET_SYNC:
			resetSync();
			break;		
		case RESET_DATABASE:
			resetDatabaseFile();
			break;			
		case SCRUB_DATABASE:
			scrubDatabase();
			break;	
		case SHOW_ERROR:
			showErrorSnackbar();
			break;	
		case TOGGLE_KEYBOARD:
			toggleKeyboard();
			break;				
		}

		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Resets sync through the model, then revalidates, keeping the current card when one is shown.
	 * The toast appears once validateAndRefresh returns.
	 */
	private void resetSync() {
		if (model == null) {
			Toast.makeText(ModelDriver.this, "Open a PDB first!", Toast.LENGTH_SHORT).show();
			return;
		}
		model.resetSync();
		if (cardIndex >= 0 && cardIndex < cards.size()) {
			validateAndRefresh(cards.get(cardIndex).getGuid());						
		}
		else {
			validateAndRefresh(null);					
		}				

		Toast.makeText(ModelDriver.this, "Sync Reset complete - next sync will resynchronize", Toast.LENGTH_SHORT).show();
	}
}
