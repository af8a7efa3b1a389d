/*
 * Preference tab that shows the chronogram settings in a panel of two text fields and a checkbox.
 * initialize copies the stored Configuration values into the panel and apply writes them back
 * under the same three keys.
 */
package com.brasanix.ellidiss.gui;

import com.brasanix.vagent.render.gui.PreferenceTab;
import com.brasanix.vcore.util.Configuration;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

/**
 * This class is a tab in preference frame
 * It will manage Main settings for X01
 *
 */
public class MainSettingsPreferenceTab extends PreferenceTab
{
    public MainSettingsPreferenceTab()
    {
        // The panel is built here with empty fields, which stay empty until initialize fills them.
        super("X01 main settings", new MainSettingsPanel(), "X01 main settings");
    }

    /**
     * Initialize main settings from Configuration entries.
     */
    @Override
    public void initialize()
    {
        ((MainSettingsPanel) coPanel).initialize();
    }

    /**
     * Copy current values into Configuration entries.
     */
    @Override
    public void apply()
    {
        ((MainSettingsPanel) coPanel).apply();
    }

    ///////////////////////////////////////////////////
    ////////////////////// PRIVATE CLASSES
    ///////////////////////////////////////////////////

    private static class MainSettingsPanel extends JPanel
    {

        /**
         * A technical field holding the unique identifier for
         * serialised versions of this class.
         */
        static final long serialVersionUID = 0;

        /**
         * These three fields are set once in the constructor and never replaced, so initialize and
         * apply use them without null checks.
         */
        private JTextField coTextFieldWindowSize;
        private JTextField coTextFieldDelay;
        private JCheckBox coChkKeepPreviousDatasets;

        MainSettingsPanel()
        {
            final SpringLayout loLayout = new SpringLayout();
            setLayout(loLayout);
            JLabel loLabelWindowSize = new JLabel("Nombre de cycles affichés :");
            add(loLabelWindowSize);
            coTextFieldWindowSize = new JTextField(4);
            add(coTextFieldWindowSize);
            loLayout.putConstraint(SpringLayout.WEST, loLabelWindowSize, 5, SpringLayout.WEST, this);
            // The label sits 2 pixels lower than its text field (7 against 5 from the top edge).
            loLayout.putConstraint(SpringLayout.NORTH, loLabelWindowSize, 7, SpringLayout.NORTH, this);
            loLayout.putConstraint(SpringLayout.WEST, coTextFieldWindowSize, 5, SpringLayout.EAST, loLabelWindowSize);
            loLayout.putConstraint(SpringLayout.NORTH, coTextFieldWindowSize, 5, SpringLayout.NORTH, this);

            JLabel loLabelDelay = new JLabel("Délai d'attente en ms entre deux cycles :");
            add(loLabelDelay);
            coTextFieldDelay = new JTextField(4);
            add(coTextFieldDelay);
            loLayout.putConstraint(SpringLayout.WEST, loLabelDelay, 5, SpringLayout.WEST, this);
            // The second row is anchored below the first text field rather than its label, so it
            // clears the taller of the two.
            loLayout.putConstraint(SpringLayout.NORTH, loLabelDelay, 7, SpringLayout.SOUTH, coTextFieldWindowSize);
            loLayout.putConstraint(SpringLayout.WEST, coTextFieldDelay, 5, SpringLayout.EAST, loLabelDelay);
            loLayout.putConstraint(SpringLayout.NORTH, coTextFieldDelay, 5, SpringLayout.SOUTH, coTextFieldWindowSize);

            coChkKeepPreviousDatasets = new JCheckBox("Conserver les chronogrammes sur le graphique lors d'un rechargement");
            // With the checkbox not opaque, the panel background shows through behind it.
            coChkKeepPreviousDatasets.setOpaque(false);
            add(coChkKeepPreviousDatasets);
            loLayout.putConstraint(SpringLayout.WEST, coChkKeepPreviousDatasets, 5, SpringLayout.WEST, this);
            // The checkbox is placed below the delay label, not the delay field.
            loLayout.putConstraint(SpringLayout.NORTH, coChkKeepPreviousDatasets, 7, SpringLayout.SOUTH, loLabelDelay);
            // Tying the panel's east and south edges to the checkbox gives the SpringLayout
            // container its preferred size; without these two constraints the panel's size would
            // not follow its children.
            loLayout.putConstraint(SpringLayout.EAST, this, 5, SpringLayout.EAST, coChkKeepPreviousDatasets);
            loLayout.putConstraint(SpringLayout.SOUTH, this, 5, SpringLayout.SOUTH, coChkKeepPreviousDatasets);
        }

        void initialize()
        {
            // Missing entries fall back to the defaults the program uses: 50 displayed cycles, a
            // 500 ms delay and keeping chronograms on reload.
            coTextFieldWindowSize.setText(Configuration.getString("/user/chronogram/window-size", "50"));
            coTextFieldDelay.setText(Configuration.getString("/user/chronogram/refresh-delay", "500"));
            coChkKeepPreviousDatasets.setSelected(Configuration.getBoolean("/user/chronogram/keep-chron-on-reload", true));
        }

        void apply()
        {
            String lSValue = coTextFieldWindowSize.getText();
            // An empty field leaves the stored entry unchanged. Integer.parseInt throws
            // NumberFormatException on text such as "abc" or " 50", which stops apply before the
            // later entries are written.
            if ((lSValue != null) && (lSValue.length() > 0)) {
                Configuration.set("/user/chronogram/window-size", Integer.parseInt(lSValue));
            }
            lSValue = coTextFieldDelay.getText();
            if ((lSValue != null) && (lSValue.length() > 0)) {
                Configuration.set("/user/chronogram/refresh-delay", Integer.parseInt(lSValue));
            }
            // The checkbox state is written on every apply, whatever the text fields hold.
            Configuration.set("/user/chronogram/keep-chron-on-reload", coChkKeepPreviousDatasets.isSelected());
        }
    }
}
