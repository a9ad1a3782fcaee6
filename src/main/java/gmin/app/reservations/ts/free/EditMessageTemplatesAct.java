/*
 * Lets the user edit one of six stored SMS text templates, chosen by the integer extra "md" from 0
 * to 5. onCreate maps that number to a config key, a header label and a set of visible placeholder
 * rows. It then loads the stored template into the text box and wires buttons that insert
 * placeholder tokens at the cursor. OK stores the trimmed text under the same key that was read
 * and closes with RESULT_OK, while Cancel closes with RESULT_CANCELED. The number-to-key mapping
 * appears twice, once for saving and once for loading, and both copies must stay in step.
 */
package gmin.app.reservations.ts.free;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import app.support.ConfigStore;
import app.support.ThemeUtils;
import app.support.FooterMenu;

public class EditMessageTemplatesAct extends ComponentActivity {

    private FooterMenu footerMenu;
    ComponentActivity activity = this;
    /**
     * Template number from the intent. Each value from 0 to 5 picks one config key in both the
     * save and the load branches; -1 means the extra was absent.
     */
    private int templateType;
    private ConfigStore configStore;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyActivityTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_msg_templates_act);
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);

        templateType = getIntent().getIntExtra("md", -1);
        // Without a template number the layout stays on screen, but no button is wired, no
        // template is loaded and the footer menu is not set up.
        if (templateType == -1) return;

        // Created only after the number check, so every listener below can rely on it being set.
        configStore = new ConfigStore(activity);

        //create OK button listener
        final ImageButton saveButton = (ImageButton) findViewById(R.id.ok_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty text is not saved and the screen stays open. The check runs on the
                // untrimmed text, while the stored value is trimmed.
                if (((EditText) findViewById(R.id.sms_text)).getText().toString() != null &&
                        !((EditText) findViewById(R.id.sms_text)).getText().toString().isEmpty())
                    setResult(RESULT_OK);
                else return;

                // Each number writes its own config key. These keys must match the ones read
                // further down, so a saved template is shown again the next time this number is
                // opened.
                if (templateType == 2) {
                    configStore.setConfig(activity.getString(R.string.appCfg_msgRmdTemplate),
                            ((EditText) findViewById(R.id.sms_text)).getText().toString().trim());
                    finish();
                } else if (templateType == 0) {
                    configStore.setConfig(activity.getString(R.string.appCfg_msgSimpleTemplate),
                            ((EditText) findViewById(R.id.sms_text)).getText().toString().trim());
                    finish();
                } else if (templateType == 1) {
                    configStore.setConfig(activity.getString(R.string.appCfg_msgExtTemplate),
                            ((EditText) findViewById(R.id.sms_text)).getText().toString().trim());
                    finish();
                } else if (templateType == 3) {
                    configStore.setConfig(activity.getString(R.string.appCfg_msgAutoConfirmOnRsvCreatedTemplate),
                            ((EditText) findViewById(R.id.sms_text)).getText().toString().trim());
                    finish();
                } else if (templateType == 4) {
                    configStore.setConfig(activity.getString(R.string.appCfg_msgAutoConfirmOnRsvCancelTemplate),
                            ((EditText) findViewById(R.id.sms_text)).getText().toString().trim());
                    finish();
                } else if (templateType == 5) {
                    configStore.setConfig(activity.getString(R.string.appCfg_msg2employeeOnRsvActionTemplate),
                            ((EditText) findViewById(R.id.sms_text)).getText().toString().trim());
                    finish();
                }

            }
        });

        //create CANCEL button listener
        final ImageButton cancelButton = (ImageButton) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });


        //hide the action pattern row by default
        ((TableRow) findViewById(R.id.pattern_action_tr)).setVisibility(View.GONE);

        // Each type sets its header text and hides the placeholder rows it does not use. Type 0
        // hides the date, duration and employee rows. Type 5 is the only one that shows the action
        // row, and it hides the employee, first-name and name rows instead.
        if (templateType == 2) {
            ((TextView) findViewById(R.id.hdr_label)).setText(activity.getString(R.string.text_ReminderPattern));
        } else if (templateType == 0) {
            ((TextView) findViewById(R.id.hdr_label)).setText(activity.getString(R.string.text_SimplePattern));
            ((TableRow) findViewById(R.id.pattern_date_tr)).setVisibility(View.GONE);
            ((TableRow) findViewById(R.id.pattern_duration_tr)).setVisibility(View.GONE);
            ((TableRow) findViewById(R.id.pattern_employee_tr)).setVisibility(View.GONE);
        } else if (templateType == 1) {
            ((TextView) findViewById(R.id.hdr_label)).setText(activity.getString(R.string.text_ExtendedPattern));
        } else if (templateType == 3) {
            ((TextView) findViewById(R.id.hdr_label)).setText(activity.getString(R.string.text_SMSonCreatedAppointmentC));
        } else if (templateType == 4) {
            ((TextView) findViewById(R.id.hdr_label)).setText(activity.getString(R.string.text_SMSonCancelledAppointmentC));
        } else if (templateType == 5) {
            ((TableRow) findViewById(R.id.pattern_action_tr)).setVisibility(View.VISIBLE);
            ((TableRow) findViewById(R.id.pattern_employee_tr)).setVisibility(View.GONE);
            ((TableRow) findViewById(R.id.pattern_fname_tr)).setVisibility(View.GONE);
            ((TableRow) findViewById(R.id.pattern_name_tr)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.hdr_label)).setText(activity.getString(R.string.text_emp_SMS_C));
        }

        ((Button) findViewById(R.id.pattern_action_btn)).setOnClickListener(new View.OnClickListener() {
            // Inserts the action token at the start of the current selection without replacing any
            // selected text. The surrounding spaces keep the token apart from neighbouring words:
            // inserting between "Hi" and "there" gives "Hi", a space, the token, a space, then
            // "there". The listeners below follow the same pattern, each with its own token.
            @Override
            public void onClick(View view) {
                ((EditText) findViewById(R.id.sms_text)).getText().insert(
                        ((EditText) findViewById(R.id.sms_text)).getSelectionStart(),
                        " " + activity.getString(R.string.smsPattern_action) + " ");
            }
        });

        ((Button) findViewById(R.id.pattern_fname_btn)).setOnClickListener(new View.OnClickListener() {
            // Same insertion as above, using the first-name token.
            @Override
            public void onClick(View view) {
                ((EditText) findViewById(R.id.sms_text)).getText().insert(
                        ((EditText) findViewById(R.id.sms_text)).getSelectionStart(),
                        " " + activity.getString(R.string.smsPattern_fname) + " ");
            }
        });
        ((Button) findViewById(R.id.pattern_name_btn)).setOnClickListener(new View.OnClickListener() {
            // Same insertion as above, using the name token.
            @Override
            public void onClick(View view) {
                ((EditText) findViewById(R.id.sms_text)).getText().insert(
                        ((EditText) findViewById(R.id.sms_text)).getSelectionStart(),
                        " " + activity.getString(R.string.smsPattern_name) + " ");
            }
        });
        // The date, duration, employee and vehicle buttons get listeners only for types other than
        // 0, so for type 0 a click on any of them does nothing.
        if (templateType != 0) {
            //(simple) 0 doesn't use these elements
            ((Button) findViewById(R.id.pattern_date_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((EditText) findViewById(R.id.sms_text)).getText().insert(
                            ((EditText) findViewById(R.id.sms_text)).getSelectionStart(),
                            " " + activity.getString(R.string.smsPattern_date) + " ");
                }
            });
            ((Button) findViewById(R.id.pattern_duration_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((EditText) findViewById(R.id.sms_text)).getText().insert(
                            ((EditText) findViewById(R.id.sms_text)).getSelectionStart(),
                            " " + activity.getString(R.string.smsPattern_duration) + " ");
                }
            });
            ((Button) findViewById(R.id.pattern_employee_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((EditText) findViewById(R.id.sms_text)).getText().insert(
                            ((EditText) findViewById(R.id.sms_text)).getSelectionStart(),
                            " " + activity.getString(R.string.smsPattern_employee) + " ");
                }
            });
            ((Button) findViewById(R.id.pattern_vehicle_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((EditText) findViewById(R.id.sms_text)).getText().insert(
                            ((EditText) findViewById(R.id.sms_text)).getSelectionStart(),
                            " " + activity.getString(R.string.smsPattern_vehicle) + " ");
                }
            });
        }

        ((Button) findViewById(R.id.pattern_signature_btn)).setOnClickListener(new View.OnClickListener() {
            // The signature token is wired for every template type.
            @Override
            public void onClick(View view) {
                ((EditText) findViewById(R.id.sms_text)).getText().insert(
                        ((EditText) findViewById(R.id.sms_text)).getSelectionStart(),
                        " " + activity.getString(R.string.smsPattern_signature) + " ");
            }
        });

        // Starts empty, so a number outside 0 to 5 leaves the text box blank.
        String templateString = "";
        if (templateType == 2) {
            // Each branch reads the same key that the matching OK branch writes for this number.
            templateString = configStore.readConfigValue(
                    activity.getString(R.string.appCfg_msgRmdTemplate));
        } else if (templateType == 0) {
            templateString = configStore.readConfigValue(
                    activity.getString(R.string.appCfg_msgSimpleTemplate));
        } else if (templateType == 1) {
            templateString = configStore.readConfigValue(
                    activity.getString(R.string.appCfg_msgExtTemplate));
        } else if (templateType == 3) {
            templateString = configStore.readConfigValue(
                    activity.getString(R.string.appCfg_msgAutoConfirmOnRsvCreatedTemplate));
        } else if (templateType == 4) {
            templateString = configStore.readConfigValue(
                    activity.getString(R.string.appCfg_msgAutoConfirmOnRsvCancelTemplate));
        } else if (templateType == 5) {
            templateString = configStore.readConfigValue(
                    activity.getString(R.string.appCfg_msg2employeeOnRsvActionTemplate));
        }
        ((EditText) findViewById(R.id.sms_text)).setText(templateString);

        // Set up last, after the early return above, so a screen opened without a template number
        // shows no footer menu.
        footerMenu = new FooterMenu();
        footerMenu.setUpMenu(activity);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onStart() {
        super.onStart();

    }


} //class
