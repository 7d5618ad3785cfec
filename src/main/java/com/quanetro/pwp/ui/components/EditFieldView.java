package com.quanetro.pwp.ui.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanetro.pwp.card.CardField;
import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.fragment.BaseDialogFragment;
import com.quanetro.pwp.ui.fragment.DetailFragment;
import com.quanetro.pwp.ui.fragment.ListCallbacks;
import com.quanetro.pwp.ui.fragment.ListPopupDialog;
import com.quanetro.pwp.ui.fragment.TextInputCallback;
import com.quanetro.pwp.ui.fragment.TextInputDialogFragment;
import com.quanetro.pwp.ui.settings.GeneratePasswordSettings;
import com.quanetro.pwp.util.AndroidUtils;
import com.quanetro.pwp.util.MaxLengthFilter;

public class EditFieldView {
	
	/**
	 * Registered only on labelView, so edits to the value do not re-run this. It reads valueInput,
	 * so it must not fire before bind assigns that field.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			int type = DetailFragment.fieldType(labelView.getText().toString(), valueInput.getText().toString());
			updateGenerateButton(type);
			applyInputType(type);
			updateHint();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}
	};
	
	// Fields
	DaggerActivity activity;
	ListCallbacks host;
	CardField field;
	
	// View fields
	View root;
	EditText valueInput;
	TextView labelView;
	LayoutInflater inflater;
	
	// Factory method
	public static EditFieldView create(DaggerActivity activity, CardField field, ListCallbacks host, int inputHintType) {
		EditFieldView view = new EditFieldView();
		view.activity = activity;
		view.host = host;
		view.inflater = (LayoutInflater)view.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view.root = view.inflater.inflate(R.layout.edit_field, null);
		view.bind(field, inputHintType);
		return view;
	}

	private void applyInputType(int inputHint) {
		// Apply the field type as input hint
		switch(inputHint) {
			// Codes without a case, including 0 and 1, fall back to plain text.
			case 2:
				valueInput.setInputType(InputType.TYPE_CLASS_PHONE);
				break;
			case 3:
				valueInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
				break;
			case 4:
				valueInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				break;
			default:
				valueInput.setInputType(InputType.TYPE_CLASS_TEXT);
				break;
		}
	}
	
	// Present options for editing the label or deleting the field
	private void showOptionsMenu(final View view) {
		final ListPopupDialog popup = new ListPopupDialog();
		
		// Get menu titles
		final String[] titles = new String[] {
			activity.getString(R.string.field_advanced_edit_label),
			activity.getString(R.string.field_advanced_delete_field)
		};
		
		// Show the menu
		popup.showList(titles, null, view, 10, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				popup.dismiss();
				// Positions follow the titles array: 0 edits the label, and 1 asks for
				// confirmation before deleting.
				if(position == 0) {					
					showLabelSuggestions(view);
				} else if(position == 1) {
					BaseDialogFragment myDialog = new BaseDialogFragment();
					myDialog.setDialog(new AlertDialog.Builder(DaggerActivity.getInstance(), R.style.MaterialDialog_Dark)
					.setMessage( R.string.edit_confirm_delete_field_message )
					.setPositiveButton( R.string.string_delete, new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialog, int which ) {
							// Removing the field is left to the host, which receives this view.
							host.setOnItemSelected(EditFieldView.this);
						}
					} )
					.setNegativeButton( R.string.cancel_option, null)
					.create());
					
					myDialog.present();
				}
			}
		}).present();
	}
	
	private void setupGenerateLink(TextView textView) {
		// Compose message
		final String loadedString = activity.getString(R.string.generate_pw_clickhere, activity.getPreferences().getPasswordStrengthLabel());
		final String target = activity.getString(R.string.generate_pw_clickhere_link);
		Spanned htmlString = Html.fromHtml(loadedString);
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(htmlString);
		
		// Target clickable link
		int startIndex = loadedString.indexOf(target);
		// Offsets come from the raw HTML string but are applied to the converted text, so the
		// target must appear with no markup before it. If the target is absent, indexOf gives -1
		// and setSpan throws.
		strBuilder.setSpan(new ClickableSpan() {
			
			@Override
			public void onClick(View widget) {
				activity.openPreferences(new GeneratePasswordSettings());
				
			}
		}, startIndex, startIndex + target.length(), 0);
		
		// Link color
		strBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.wiznew_flat_back)), startIndex, startIndex + target.length(), 0);
		
		// Bind to view
		textView.setText(strBuilder);
		// Without LinkMovementMethod the ClickableSpan receives no taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());		
	}
	
	// Bind view objects to a field object
	private void bind(CardField field, int inputType) {
		// Cache model
		this.field = field;
		
		// Get label and attach dynamic link creator callback
		labelView = (TextView)root.findViewById(R.id.edit_fieldlabel_text);
		// Every field inflates the same layout ids. With state saving on, restoration would write
		// one saved text into every field.
		labelView.setSaveEnabled(false);
		labelView.setText(this.field.getLabel());
		// The label text is set before this watcher is added. Otherwise setText would fire
		// afterTextChanged while valueInput is still null.
		labelView.addTextChangedListener(textWatcher);
		
		// Limit field values to 256 characters
		MaxLengthFilter filter = new MaxLengthFilter( 256, activity.getString(R.string.field_value_name), activity );
		
		// Bind field value
		valueInput = (EditText)root.findViewById(R.id.edit_field_value);
		// setFilters replaces any filters already on the view, including a maxLength from the
		// layout.
		valueInput.setFilters(new InputFilter[] { filter });
		valueInput.setSaveEnabled(false);
		valueInput.setText(this.field.getValue());
		applyInputType(this.field.getType());
		
		updateHint();
		
		// If no type is set, derive the input type from the label and value content
		if(this.field.getType() == 0 || this.field.getType() == 65535) {
			// Types 0 and 65535 both mean no type is set. The input type is then derived from
			// the label and value, overriding the call above.
			applyInputType(DetailFragment.fieldType(this.field.getLabel(), this.field.getValue()));
		}
		
		// Set action for "More" button
		ImageButton moreButton = (ImageButton)root.findViewById(R.id.edit_field_menu);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				host.onRefresh();
				showOptionsMenu(view);
			}
		});
		
		// Show/hide "generate password" button
		this.updateGenerateButton(this.field.getType());
	}

	// Controls the visibility of the "generate password" button
	private void updateGenerateButton(Integer type) {
		final ImageButton button = (ImageButton) root.findViewById(R.id.edit_field_generate);
		final TextView textView = (TextView) root.findViewById(R.id.edit_field_generate_rules);
		
		// INVISIBLE rather than GONE keeps the button's space in the layout. Only type 1 shows
		// the button and gives it a listener.
		button.setVisibility(type == 1 ? View.VISIBLE : View.INVISIBLE);
		
		// Behavior for generate button
		button.setOnClickListener(type != 1 ? null : new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				host.onRefresh();
				String password = activity.generatePassword();
				// This setText does not trigger textWatcher, which watches the label only. The
				// rules text appears 250 ms after the click, and setDetailView follows another 250
				// ms later, 500 ms in all.
				valueInput.setText(password);
				
				// Set text for generating
				setupGenerateLink(textView);
				
				// Slide in the generate PW text area
				button.postDelayed(new Runnable() {
					@Override
					public void run() {
						textView.setVisibility(View.VISIBLE);
						textView.postDelayed(new Runnable() {
							@Override
							public void run() {
								host.setDetailView(textView);
							}
						}, 250);
					}
				}, 250);
			}
		});
		
		// Leave room for the generate button when it is shown
		if(button.getVisibility() == View.VISIBLE) {
			// 32 dp leaves room for the visible button and 4 dp is used otherwise. The other
			// padding values are kept as they are.
			valueInput.setPadding(AndroidUtils.dpToPx(32), valueInput.getPaddingTop(), valueInput.getPaddingRight(), valueInput.getPaddingBottom());
		} else {
			valueInput.setPadding(AndroidUtils.dpToPx(4), valueInput.getPaddingTop(), valueInput.getPaddingRight(), valueInput.getPaddingBottom());
		}
	}

	// Shows the suggested labels for the field
	final void showLabelSuggestions(final View view) {
		
		// Get labels
		final String[] stringArray = activity.getResources().getStringArray(R.array.field_label_suggestions);
		final ListPopupDialog popup = new ListPopupDialog();
		
		// Show popup list
		popup.showList(stringArray, null, view, 10, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				
				// Dismiss the popup now
				popup.dismiss();
				
				// The last suggestion opens the custom-label prompt instead of being used as label
				// text. Every other entry becomes the label verbatim.
				if(position < stringArray.length-1) {
					// Set the label text
					labelView.setText(stringArray[position]);
					
					// Focus the value input
					host.setDetailView(valueInput);
					valueInput.requestFocus();
				} else {
					promptCustomLabel();
				}
			}});
		
		popup.present();
	}
	
	/*
	 * Sets the hint as the field is edited
	 */
	final void updateHint() {
		String hintText = "";
		String defaultLabelString = activity.getString(R.string.default_new_card_field);
		
		// Default label is to enter "value"
		if(labelView.getText().toString().equals(defaultLabelString)) {
			hintText = activity.getString(R.string.edit_value_hint);
		} else {
			// The label goes into the HTML unescaped, so markup characters in it are interpreted
			// by Html.fromHtml.
			hintText = activity.getString(R.string.value_hint_prefix) + " " + labelView.getText() + activity.getString(R.string.value_hint_suffix);
		}
		
		// Add html formatting
		hintText = "<i><small>" + hintText + "</small></i>";
		valueInput.setHint(Html.fromHtml(hintText));
	}
	
	/*
	 * Prompts the user to enter a custom field name
	 */
	final void promptCustomLabel() {
		// Show a custom field name prompt
		final TextInputDialogFragment dialog = new TextInputDialogFragment();
		dialog.configure(null, activity.getString(R.string.field_label_custom_hint), null, new TextInputCallback() {
			@Override
			public void onInput(EditText input) {
				// Get trimmed name
				String trimmedInput = input.getText().toString().trim();
				
				// Error handling
				if(trimmedInput.length() == 0) {
					// Accepted labels are 1 to 63 characters after trimming. On an error the
					// dialog stays open for another try.
					dialog.showError(R.string.field_label_custom_error_empty);
				} else if(trimmedInput.length() >= 64) {
					dialog.showError(R.string.field_label_custom_error_toolong);
				} else {
					// Accept
					dialog.dismiss();

					// Set the label text
					labelView.setText(trimmedInput);
					
					// Focus the value input					
					host.setDetailView(valueInput);
					valueInput.requestFocus();
				}
				
			}			
		});
		dialog.present();
	}	
	
	// Getters
	public View getRootView() {
		return root;
	}

	public EditText getValueInput() {
		return valueInput;
	}

	public TextView getLabelView() {
		return labelView;
	}

	public CardField getField() {
		return field;
	}
}
