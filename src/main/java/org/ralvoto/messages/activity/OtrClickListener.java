package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages7.R;

final class OtrClickListener implements View.OnClickListener {

final  SettingOTRMessageActivity activity;

		OtrClickListener(final SettingOTRMessageActivity settingOTRMessageActivity) {
			activity = settingOTRMessageActivity;
		}

		@Override
		public final void onClick(final View view) {
			switch (view.getId()) {
			case R.id.buttonLeft:
			case R.id.buttonLeftAlpha:
				// Both left buttons save the values.
				activity.saveValue();
				break;
			case R.id.edit_first_question:
				activity.setHint();
				activity.setEditTextFocus(activity.editFirstQuestion);
				break;
			case R.id.edit_second_question:
				activity.setHint();
				activity.setEditTextFocus(activity.editSecondQuestion);
				break;
			case R.id.edit_three_question:
				activity.setHint();
				activity.setEditTextFocus(activity.editThreeQuestion);
				break;
			// The fourth and fifth fields are mutually exclusive custom questions; focusing one
			// restores the other's hint and disables every other field.
			case R.id.edit_four_question:
				activity.editFiveQuestion.setHint(R.string.em_otr_customized_question);
				activity.editFiveQuestion.setFocusable(false);
				activity.editFirstQuestion.setFocusable(false);
				activity.editSecondQuestion.setFocusable(false);
				activity.editThreeQuestion.setFocusable(false);
				// The hint is cleared so the editing field shows no prompt text.
				activity.editFourQuestion.setHint("");
				activity.setEditTextFocus(activity.editFourQuestion);
				break;

			case R.id.edit_five_question:
				activity.editFourQuestion.setHint(R.string.em_otr_customized_question);
				activity.editFourQuestion.setFocusable(false);
				activity.editFirstQuestion.setFocusable(false);
				activity.editSecondQuestion.setFocusable(false);
				activity.editThreeQuestion.setFocusable(false);
				activity.editFiveQuestion.setHint("");
				activity.setEditTextFocus(activity.editFiveQuestion);
				break;
			}
		}
	}
