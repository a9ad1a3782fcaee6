/*
 * Editor for six SMS text templates, shown as ViewPager2 pages under icon-only tabs. A static
 * six-slot array is shared by all pages. Each page seeds its slot from ConfigStore, a TextWatcher
 * writes trimmed edits back into the slot, and the OK button saves every non-null slot under its
 * config key and closes the activity. The page position decides the header, the config key, which
 * placeholder rows are hidden, which insert buttons are wired and which usage hint is shown.
 */
package app.sms;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.support.ConfigStore;
import app.support.ThemeUtils;
import gmin.app.reservations.ts.free.R;

public class MsgTemplatesFragment extends Fragment {
    /**
     * The slots are 0 signature, 1 simple, 2 extended, 3 reminder, 4 on-created and 5
     * on-cancelled. onCreateView replaces the array with a fresh one, so pages must be created
     * after the outer view.
     */
    static String[] templates;
    TemplatePagerAdapter pagerAdapter;
    ViewPager2 viewPager;

    class TemplatePagerAdapter extends FragmentStateAdapter {
        public TemplatePagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override // androidx.viewpager2.adapter.FragmentStateAdapter
        public Fragment createFragment(int position) {
            Bundle bundle = new Bundle();
            TemplateItemFragment templateItemFragment = new TemplateItemFragment();
            // The page reads its position back under the key "object" in onViewCreated. That
            // position is also its slot index.
            bundle.putInt("object", position);
            templateItemFragment.setArguments(bundle);
            return templateItemFragment;
        }

        @Override
        public int getItemCount() {
            // The page count follows the array length, which onCreateView fixes at 6.
            return MsgTemplatesFragment.templates.length;
        }
    }

    // This fragment represents a single template page
    public static class TemplateItemFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            return layoutInflater.inflate(R.layout.msgtmpl_item_fragment, viewGroup, false);
        }

        @Override
        public void onViewCreated(View view, Bundle bundle) {
            String template;
            String header;
            ConfigStore configStore = new ConfigStore(requireContext());
            final int position = requireArguments().getInt("object");
            // The action row is hidden for every position. The branches below hide it again and
            // hide further rows per template.
            view.findViewById(R.id.pattern_action_tr).setVisibility(View.GONE);
            // Each position reads its own config key. Position 0 edits the signature, and
            // positions 1 to 5 edit the message templates in slot order.
            if (position != 0) {
                if (position != 1) {
                    if (position != 2) {
                        if (position == 3) {
                            header = getString(R.string.text_reminderPatternC);
                            template = configStore.readConfigValue(getString(R.string.appCfg_msgRmdTemplate));
                            view.findViewById(R.id.pattern_action_tr).setVisibility(View.GONE);
                        } else if (position == 4) {
                            header = getString(R.string.text_SMSonCreatedAppointmentC);
                            template = configStore.readConfigValue(getString(R.string.appCfg_msgAutoConfirmOnRsvCreatedTemplate));
                            view.findViewById(R.id.pattern_action_tr).setVisibility(View.GONE);
                        } else if (position != 5) {
                            // A position outside 0..5 gets an empty header and text. setTemplate
                            // ignores such an index, so no slot changes.
                            header = "";
                            template = header;
                        } else {
                            header = getString(R.string.text_SMSonCancelledAppointmentC);
                            template = configStore.readConfigValue(getString(R.string.appCfg_msgAutoConfirmOnRsvCancelTemplate));
                            view.findViewById(R.id.pattern_action_tr).setVisibility(View.GONE);
                        }
                    } else {
                        header = getString(R.string.text_extendedPatternC);
                        template = configStore.readConfigValue(getString(R.string.appCfg_msgExtTemplate));
                        view.findViewById(R.id.pattern_action_tr).setVisibility(View.GONE);
                    }
                } else {
                    header = getString(R.string.text_simplePatternC);
                    template = configStore.readConfigValue(getString(R.string.appCfg_msgSimpleTemplate));
                    // The simple template hides the date, duration, action and employee
                    // placeholder rows. It leaves name, first name, vehicle and signature.
                    view.findViewById(R.id.pattern_date_tr).setVisibility(View.GONE);
                    view.findViewById(R.id.pattern_duration_tr).setVisibility(View.GONE);
                    view.findViewById(R.id.pattern_action_tr).setVisibility(View.GONE);
                    view.findViewById(R.id.pattern_employee_tr).setVisibility(View.GONE);
                }
            } else {
                // The signature page hides eight placeholder rows, including the signature row
                // itself.
                header = getString(R.string.text_SignatureC);
                template = configStore.readConfigValue(getString(R.string.app_cfg_param_sms_sign));
                view.findViewById(R.id.pattern_date_tr).setVisibility(View.GONE);
                view.findViewById(R.id.pattern_duration_tr).setVisibility(View.GONE);
                view.findViewById(R.id.pattern_fname_tr).setVisibility(View.GONE);
                view.findViewById(R.id.pattern_name_tr).setVisibility(View.GONE);
                view.findViewById(R.id.pattern_action_tr).setVisibility(View.GONE);
                view.findViewById(R.id.pattern_vehicle_reg_no_tr).setVisibility(View.GONE);
                view.findViewById(R.id.pattern_employee_tr).setVisibility(View.GONE);
                view.findViewById(R.id.pattern_signature_tr).setVisibility(View.GONE);
            }
            // Seeding the slot with the stored value lets OK save this page even when it was not
            // edited. Pages that ViewPager2 never created keep null and are skipped on save. The
            // EditText, header and watcher are set up right after this.
            setTemplate(template, position);
            ((TextView) view.findViewById(R.id.hdr_label)).setText(header);
            ((EditText) view.findViewById(R.id.sms_text)).setText(template);
            ((EditText) view.findViewById(R.id.sms_text)).addTextChangedListener(new TemplateTextWatcher(position));
            ((Button) view.findViewById(R.id.pattern_signature_btn)).setOnClickListener(new View.OnClickListener() {
                // Each insert button puts its placeholder, padded with one space on each side, at
                // the cursor's selection start in the text field.
                @Override // android.view.View.OnClickListener
                public void onClick(View clicked) {
                    ((EditText) view.findViewById(R.id.sms_text)).getText().insert(((EditText) view.findViewById(R.id.sms_text)).getSelectionStart(), " " + getString(R.string.smsPattern_signature) + " ");
                }
            });
            ((Button) view.findViewById(R.id.pattern_action_btn)).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View clicked) {
                    ((EditText) view.findViewById(R.id.sms_text)).getText().insert(((EditText) view.findViewById(R.id.sms_text)).getSelectionStart(), " " + getString(R.string.smsPattern_action) + " ");
                }
            });
            ((Button) view.findViewById(R.id.pattern_fname_btn)).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View clicked) {
                    ((EditText) view.findViewById(R.id.sms_text)).getText().insert(((EditText) view.findViewById(R.id.sms_text)).getSelectionStart(), " " + getString(R.string.smsPattern_fname) + " ");
                }
            });
            ((Button) view.findViewById(R.id.pattern_name_btn)).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View clicked) {
                    ((EditText) view.findViewById(R.id.sms_text)).getText().insert(((EditText) view.findViewById(R.id.sms_text)).getSelectionStart(), " " + getString(R.string.smsPattern_name) + " ");
                }
            });
            // The vehicle insert button is wired only for positions 1 and up. On the signature
            // page its row is hidden.
            if (position > 0) {
                ((Button) view.findViewById(R.id.pattern_vehicle_btn)).setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View clicked) {
                        ((EditText) view.findViewById(R.id.sms_text)).getText().insert(((EditText) view.findViewById(R.id.sms_text)).getSelectionStart(), " " + getString(R.string.smsPattern_vehicle) + " ");
                    }
                });
            }
            // The date, duration and employee buttons are wired only from position 2 up. Position
            // 1 hides those rows, and position 0 hides them as well.
            if (position > 1) {
                ((Button) view.findViewById(R.id.pattern_date_btn)).setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View clicked) {
                        ((EditText) view.findViewById(R.id.sms_text)).getText().insert(((EditText) view.findViewById(R.id.sms_text)).getSelectionStart(), " " + getString(R.string.smsPattern_date) + " ");
                    }
                });
                ((Button) view.findViewById(R.id.pattern_duration_btn)).setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View clicked) {
                        ((EditText) view.findViewById(R.id.sms_text)).getText().insert(((EditText) view.findViewById(R.id.sms_text)).getSelectionStart(), " " + getString(R.string.smsPattern_duration) + " ");
                    }
                });
                ((Button) view.findViewById(R.id.pattern_employee_btn)).setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View clicked) {
                        ((EditText) view.findViewById(R.id.sms_text)).getText().insert(((EditText) view.findViewById(R.id.sms_text)).getSelectionStart(), " " + getString(R.string.smsPattern_employee) + " ");
                    }
                });
            }
            view.findViewById(R.id.info_btn).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View clicked) {
                    String hint;
                    // Uses the same position-to-template mapping as the header above. Any other
                    // index shows an empty hint.
                    int index = position;
                    if (index != 0) {
                        if (index != 1) {
                            if (index != 2) {
                                if (index != 3) {
                                    if (index != 4) {
                                        if (index != 5) {
                                            hint = "";
                                        } else {
                                            hint = getString(R.string.text_hint_SMSonCanceledReserv);
                                        }
                                    } else {
                                        hint = getString(R.string.text_hint_SMSonCreateReserv);
                                    }
                                } else {
                                    hint = getString(R.string.text_hint_ReminderSMS);
                                }
                            } else {
                                hint = getString(R.string.text_hint_ExtendedMsgRsv);
                            }
                        } else {
                            hint = getString(R.string.text_hint_BasicMsg);
                        }
                    } else {
                        hint = getString(R.string.text_hint_Signature);
                    }
                    // The hint is padded with blank lines above and below. The callback does
                    // nothing and returns false.
                    ThemeUtils.showUsageHint(TemplateItemFragment.this.requireActivity(), "\n\n" + hint + "\n\n", null, new Handler.Callback() {
                        @Override // android.os.Handler.Callback
                        public boolean handleMessage(Message message) {
                            return false;
                        }
                    });
                }
            });
        }
    }

    /**
     * Bound to one slot index and writes the edit text straight into the shared array after every
     * change. It does not go through the synchronized setter.
     */
    static class TemplateTextWatcher implements TextWatcher {
        int templateIndex;

        public TemplateTextWatcher(int templateIndex) {
            this.templateIndex = templateIndex;
        }

        @Override // android.text.TextWatcher
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            if(text == null) return;
            // The trimmed text is stored on each keystroke while the EditText keeps the untrimmed
            // text. Saving trims again anyway.
            templates[this.templateIndex] = editable.toString().trim();
        }

        @Override // android.text.TextWatcher
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override // android.text.TextWatcher
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    }
    /**
     * The caller must pass an index from 0 to length-1. Any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    static synchronized String getTemplate(int index) {
        return templates[index];
    }

    static synchronized void setTemplate(String template, int index) {
        // A negative index or one at or past the array length is silently ignored. For example,
        // the fallback branch's position 7 leaves the array unchanged.
        if (index >= 0) {
            String[] current = templates;
            if (index < current.length) {
                current[index] = template;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        this.pagerAdapter = new TemplatePagerAdapter(this);
        ViewPager2 pager = (ViewPager2) view.findViewById(R.id.viewpager);
        this.viewPager = pager;
        pager.setAdapter(this.pagerAdapter);
        // The mediator creates one tab per adapter page and gives each tab an icon resolved from a
        // theme attribute for its position.
        new TabLayoutMediator((TabLayout) view.findViewById(R.id.tablayout), this.viewPager, (tab, position) -> {
            switch (position) {
                case 0:
                    MsgTemplatesFragment.this.getString(R.string.text_Signature);
                    tab.setIcon(ThemeUtils.getThemeResourceId(MsgTemplatesFragment.this.requireActivity(), R.attr.ic_edit_color_drawable));
                    break;
                case 1:
                    MsgTemplatesFragment.this.getString(R.string.text_simplePatternC).replace(":", "");
                    tab.setIcon(ThemeUtils.getThemeResourceId(MsgTemplatesFragment.this.requireActivity(), R.attr.ic_sms_cn));
                    break;
                case 2:
                    MsgTemplatesFragment.this.getString(R.string.text_extendedPatternC).replace(":", "");
                    tab.setIcon(ThemeUtils.getThemeResourceId(MsgTemplatesFragment.this.requireActivity(), R.attr.ic_sms_cn2));
                    break;
                case 3:
                    MsgTemplatesFragment.this.getString(R.string.text_Remind).replace(":", "");
                    tab.setIcon(ThemeUtils.getThemeResourceId(MsgTemplatesFragment.this.requireActivity(), R.attr.ic_bell_green_light_drawable));
                    break;
                case 4:
                    MsgTemplatesFragment.this.getString(R.string.text_Create);
                    tab.setIcon(ThemeUtils.getThemeResourceId(MsgTemplatesFragment.this.requireActivity(), R.attr.blueRoundAddBtn_ico));
                    break;
                case 5:
                    MsgTemplatesFragment.this.getString(R.string.text_Delete);
                    tab.setIcon(ThemeUtils.getThemeResourceId(MsgTemplatesFragment.this.requireActivity(), R.attr.ic_trash_drawable));
                    break;
                default:
                    break;
            }
            // The text is cleared for every position, so all tabs show only their icon.
            tab.setText("");
        }).attach();
        view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View clicked) {
                // On OK the shared slots are walked in the same order as the pages. Each index is
                // paired with the config key that the page read at load time.
                ConfigStore configStore = new ConfigStore(requireContext());
                ((EditText) viewPager.getChildAt(0).findViewById(R.id.sms_text)).getText().toString();
                // The chain covers indices 0..5, which matches the six-slot array. A longer array
                // would reuse key 5 for the extra slots.
                String configKey = "";
                for (int index = 0; index < templates.length; index++) {
                    if (index == 0) {
                        configKey = getString(R.string.app_cfg_param_sms_sign);
                    } else if (index == 1) {
                        configKey = getString(R.string.appCfg_msgSimpleTemplate);
                    } else if (index == 2) {
                        configKey = getString(R.string.appCfg_msgExtTemplate);
                    } else if (index == 3) {
                        configKey = getString(R.string.appCfg_msgRmdTemplate);
                    } else if (index == 4) {
                        configKey = getString(R.string.appCfg_msgAutoConfirmOnRsvCreatedTemplate);
                    } else if (index == 5) {
                        configKey = getString(R.string.appCfg_msgAutoConfirmOnRsvCancelTemplate);
                    }
                    String template = MsgTemplatesFragment.getTemplate(index);
                    // A null slot belongs to a page that was never created, so its stored value
                    // stays as it was. Non-null values are trimmed before they are written.
                    if (template != null) {
                        configStore.setConfig(configKey, template.trim());
                    }
                }
                // -1 is Activity.RESULT_OK, which tells the caller the templates were saved.
                requireActivity().setResult(-1);
                requireActivity().finish();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // A fresh array of six nulls discards any edits from an earlier view. Pages then seed
        // their slots as they are created.
        String[] newTemplates = new String[6];
        templates = newTemplates;
        return layoutInflater.inflate(R.layout.msgtmpl_act_fragment, viewGroup, false);
    }
}
