/*
 * Builds and drives a Swing panel where a user edits per-state population figures held in
 * MigPolData and sees the resulting House seat apportionment as a colored map or a three-column
 * table. addNotify loads the configuration and data. makeDisplay then builds the menus and panels
 * and ends with setBaseYear, which runs calcSeats to fill the seat array, the shared table array
 * and the map colors. Edit buttons change migdata and mark the base period dirty, and Update calls
 * updatePopl and reapportions. Two mouse adapters turn map pixels or table cells into state codes,
 * and models are saved as compressed serialized MigPolData.
 */
package JalveVan.MigPol;

import JalveVan.JalveVanUtils;
import JalveVan.RLImage.RLImageFile;
import JalveVan.RLImage.RLImageSource;
import JalveVan.awt.ButtonRepeater;
import JalveVan.awt.Dispatcher;
import JalveVan.awt.HelpAction;
import JalveVan.awt.JColorLegend;
import JalveVan.awt.JMapView;
import JalveVan.awt.RunnableAction;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.applet.AppletContext;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public final class MigPolView extends JPanel {
    //
    //  Major menu constants
    //
    private static final String MENU_FILE = "File";
    private static final String MENU_YEAR = "Year";
    private static final String MENU_VIEW = "View";
    private static final String MENU_OPTN = "Options";
    private static final String MENU_HELP = "Help";

    //
    //  File menu constants
    //
    private static final String ACTION_SAVE_NAME = "Save Model";
    private static final String ACTION_LOAD_NAME = "Open Model";
    private static final String ACTION_RESET_NAME = "Reset Data";
    private static final String ACTION_SCREEN_NAME = "Save Screen to File";

    //
    //  View menu constants
    //
    private static final String CBMI_MAP = "Map";
    private static final String CBMI_TABLE = "Table";

    //
    //  Options menu constants
    //
    private static final String CBMI_QUIN = "Quintiles";
    private static final String CBMI_RNG_SPLT = "Range Splitting";

    //
    //  Help menu constants
    //
    private static final String ACTION_OVERVIEW_NAME = "Overview";
    private static final String ACTION_INTRO_NAME = "Getting Started";
    private static final String ACTION_CONTROLS_NAME = "Control Descriptions";
    private static final String ACTION_COLORS_NAME = "Map Color Definitions";
    private static final String ACTION_ABOUT_NAME = "About MigPol";

    //
    //  Quit menu constants
    //
    private static final String ACTION_QUIT_NAME = "Quit";

    //
    //  Tooltip constants
    //
    private static final String TOOL_TIP_FILE_TEXT = "Save, load, or reset the" +
            "model";
    private static final String TOOL_TIP_YEAR_TEXT = "Choose base year";
    private static final String TOOL_TIP_VIEW_TEXT = "Toggle apportionment view";
    private static final String TOOL_TIP_HELP_TEXT = "Get help on MigPol";
    private static final String TOOL_TIP_FROM_TEXT = "Click button and then" +
            " choose the state which people migrate from";
    private static final String TOOL_TIP_TO_TEXT = "Click button and then " +
            "choose the state which people migrate to";
    private static final String TOOL_TIP_INC_ST_TO_ST = "Increment the " +
            "migration from one state to another (per year) by 5000 people";
    private static final String TOOL_TIP_DEC_ST_TO_ST = "Decrement the " +
            "migration from one state to another (per year) by 5000 people";
    private static final String TOOL_TIP_MIGRATIONS = "View the migrations " +
            "(per year) from all states to currently selected state as " +
            "table or map";
    private static final String TOOL_TIP_UPDATE = "Update the projected " +
            "population and Congressional Representative distribution";
    private static final String TOOL_TIP_INC_USIMG = "Increment the U.S. " +
            "Immigration (per year) by 5000 people";
    private static final String TOOL_TIP_DEC_USIMG = "Decrement the U.S. " +
            "Immigration (per year) by 5000 people";
    private static final String TOOL_TIP_INC_YEAR = "Increment the base " +
            "year by 10 years";
    private static final String TOOL_TIP_DEC_YEAR = "Decrement the base " +
            "year by 10 years";
    private static final String TOOL_TIP_INC_RATE = "Increment the state's " +
            "growth rate (per year) by 0.25%";
    private static final String TOOL_TIP_DEC_RATE = "Decrement the state's " +
            "growth rate (per year) by 0.25%";
    private static final String TOOL_TIP_INC_MIGS = "Increment the state's " +
            "net migration (per year) by a factor relative to all state " +
            "migrations";
    private static final String TOOL_TIP_DEC_MIGS = "Decrement the state's " +
            "net migration (per year) by a factor relative to all state " +
            "migrations";
    private static final String TOOL_TIP_INC_IMGS = "Increment the state's " +
            "net immigration (per year) by a factor relative to U.S. " +
            "Immegration";
    private static final String TOOL_TIP_DEC_IMGS = "Decrement the state's " +
            "net immigration (per year) by a factor relative to U.S. " +
            "Immegration";
    private static final String TOOL_TIP_USMAP = "Map of the United States";

    //
    //  Panels and related string constants
    //
    private static final String PANEL_APPRTN_TITLE =
            "U.S. House of Representatives Apportionment";
    private static final String PANEL_STDATA_TITLE = "State Data";
    private static final String PANEL_STATE_TITLE = "State";
    private static final String PANEL_YEAR_TITLE = "Year";
    private static final String PANEL_STMIGS_TITLE = "State-to-State Migs";
    private static final String PANEL_IMMGTN_TITLE = "Immigration";

    //
    //  Interface labels
    //
    private static final String LABEL_STATE_NAME = "State Name";
    private static final String LABEL_SEATS = "Seats";

    //
    //  Help-related constants
    //
    private static final String TARGET_HELP_NAME =
            "Migration and Political Power (MigPol) Help";
    /**
     * These are relative paths. Each HelpAction receives one together with getCodeBase(), so the
     * help pages are looked up beside the program's code base.
     */
    private static final String HELP_OVERVIEW_URL = "help/overview.html";
    private static final String HELP_INTRO_URL = "help/intro.html";
    private static final String HELP_CONTROLS_URL = "help/controls.html";
    private static final String HELP_COLORS_URL = "help/colors.html";
    private static final String HELP_ABOUT_URL = "help/about.html";

    //
    //  Save MigPol Model dialog constants
    //
    private static final String MODEL_EXTENSION = ".gmp";
    private static final String MODEL_DESCRIPTION = "JalveVan MigPol files " +
            "(*.gmp)";

    //
    //  Alert constants
    //
    private static final String ERROR_MODEL_SAVE = "Could not save model:";
    private static final String SUCCESS_MODEL_SAVED = "Model saved " +
            "successfully as ";
    private static final String SUCCESS_MODEL_LOADED_1 = "Model ";
    private static final String SUCCESS_MODEL_LOADED_2 = " loaded " +
            "successfully!";
    private static final String SUCCESS_MODEL_RESET = "Model reset to " +
            "state at initial runtime.";
    private static final String SUCCESS_SCREEN_SAVED = "Screen saved " +
            "successfully as ";
    private static final String SUCCESS_DIALOG_TITLE = "MigPol : Internal " +
            "Message";

    // Save JPEG constants
    private static final String ERROR_NO_JPEG = "This implementation of Java " +
            "cannot save JPEG files:";
    private static final String ERROR_JPEG_SAVE =
            "Error saving screen capture:";
    private static final String JPEG_EXTENSION = ".jpg";
    private static final String JPEG_DESCRIPTION = "JPEG Image Files (*.jpg)";

    private static final String TITLE_MIG_PANE =
            "Migrations from all states to ";
    /**
     * This is the total distributed by calcSeats. Every state starts with one seat, so the
     * priority loop hands out only the remainder.
     */
    private static final int NUM_SEATS = 435;
    /**
     * This is the number of State/Seats column pairs in the apportionment table. The table's row
     * count and the cell-to-state index in MigPolAdapter are both derived from it, so all three
     * must change together.
     */
    private static final int NUM_COLUMNS = 3;
    /**
     * This is the number of State/Migration column pairs in the table built by showTableMigs.
     */
    private static final int MIG_COLUMNS = 2;

    /**
     * Holds one entry per state for sorting and heap work. The meaning of key depends on the
     * caller. During calcSeats' heap loop it is the seat priority, and after allocation it becomes
     * NUM_SEATS minus seats. In showMapMigs it is the selected state's net migration with another
     * state.
     */
    public class StateInfo implements Comparable {
        public int fips_code;
        public long population;
        public double key;
        public int seats;

        public StateInfo() {
        }

        public StateInfo(int fips_code, long population) {
            setInfo(fips_code, population);
        }

        // Priority value for receiving the next seat
        public final void calcPriority() {
            // Uses the equal-proportions priority, where population is divided by the square root
            // of n(n+1). Example: 1,000,000 people with 1 seat gives 1e6/sqrt(2), about 707,107;
            // with 2 seats it gives 1e6/sqrt(6), about 408,248. Each added seat therefore weakens
            // the state's claim to the next one.
            key = population / Math.sqrt(seats * (seats + 1));
        }

        public final int compareTo(Object o) throws ClassCastException {
            // Sorts ascending by key. The difference is truncated to int, so keys less than one
            // apart compare as equal. The keys used in calcSeats are whole numbers, so its sort is
            // exact.
            return (int) (key - ((StateInfo) o).key);
        }

        public final void setInfo(int fips_code, long population) {
            this.fips_code = fips_code;
            this.population = population;
            // Every entry restarts at one seat with a freshly computed priority. calcSeats then
            // overrides the seat count to zero for code 11 only.
            seats = 1;
            calcPriority();
        }
    }

    /**
     * Read-only model over an array owned by the caller. It keeps the array reference, so
     * calcSeats writing into view.data changes the visible table after a repaint. It fires no
     * change event.
     */
    static class MigPolTableModel extends AbstractTableModel {
        private final MigPolView view;
        private Object data[][] = null;
        private String col_names[] = null;

        public MigPolTableModel(MigPolView view, Object data[][],
                                String col_names[]) {
            this.view = view;
            this.data = data;
            this.col_names = col_names;
        }

        public final int getColumnCount() {
            return col_names.length;
        }

        public final String getColumnName(int i) {
            return col_names[i];
        }

        public final int getRowCount() {
            return data.length;
        }

        /**
         * Returns null for padding cells past the last state when the state count is not a
         * multiple of the number of column pairs. Example: 52 states in 3 pairs gives 18 rows, and
         * the last two rows of the third pair stay null.
         */
        public final Object getValueAt(int i, int j) {
            return data[i][j];
        }

        public final boolean isCellEditable(int i, int j) {
            return false;
        }
    }

    /**
     * On hover, fills tf_stname and tf_stseats from whatever lies under the pointer. is_map
     * decides whether the point is read as a map pixel or as a table cell.
     */
    static class MigPolMotionAdapter extends MouseMotionAdapter {
        private final MigPolView view;
        private boolean is_map;

        public MigPolMotionAdapter(MigPolView view, boolean is_map) {
            this.view = view;
            this.is_map = is_map;
        }

        public final void mouseMoved(MouseEvent event) {
            Point point = event.getPoint();

            if (is_map) {
                // A lookup is made only when convertPointToImage accepts the point. The same Point
                // object is then handed to getPixelValue.
                if (view.mv_apprtn.getJImageView().convertPointToImage(point)) {
                    // The low seven bits of the pixel are used as the state code, and 0 means the
                    // pixel lies outside every state. A seats entry of -1 marks a code with no
                    // state. In that case the seat field keeps its old text while the name field
                    // is still set.
                    int state = view.rl_imgf.getPixelValue(point) & 127;
                    if (state == 0)
                        view.tf_stseats.setText(null);
                    else if (view.seats[state - 1] != -1D)
                        view.tf_stseats.setText(String.valueOf
                                ((int) view.seats[state - 1]));
                    view.tf_stname.setText(view.migdata.getStateName(state));
                }
            } else {
                // Each State/Seats pair occupies two adjacent columns, so halving the column index
                // gives the pair. Example: column 3 gives pair 1, whose name is in column 2 and
                // seat count in column 3.
                int i = view.tb_apprtn.columnAtPoint(point) / 2;
                int j = view.tb_apprtn.rowAtPoint(point);
                if (i >= 0 && j >= 0) {
                    TableModel model = view.tb_apprtn.getModel();
                    view.tf_stname.setText((String) model.getValueAt(j,
                            i * 2));
                    view.tf_stseats.setText(((Integer)
                            model.getValueAt(j, (i * 2) + 1)).toString());
                }
            }
        }
    }

    /**
     * A press assigns a state to whichever of from/to picking is armed, otherwise to
     * selected_state. One press uses up the armed flag. A double-click also opens the migrations
     * dialog.
     */
    static class MigPolAdapter extends MouseAdapter {
        private final MigPolView view;
        private boolean is_map;

        public MigPolAdapter(MigPolView view, boolean is_map) {
            this.view = view;
            this.is_map = is_map;
        }

        public final void mousePressed(MouseEvent event) {
            Point point = event.getPoint();
            int state;

            if (is_map) {
                if (view.mv_apprtn.getJImageView().convertPointToImage(point)) {
                    state = view.rl_imgf.getPixelValue(point) & 127;
                    if (view.from_flag) {
                        // A background pixel or a code without a state sets the choice to 0 rather
                        // than keeping the earlier choice.
                        view.from_state = (state == 0 || view.seats[state - 1] ==
                                -1D) ? 0 : state;
                        view.from_flag = false;
                    } else if (view.to_flag) {
                        view.to_state = (state == 0 || view.seats[state - 1] ==
                                -1D) ? 0 : state;
                        view.to_flag = false;
                    } else
                        view.selected_state = (state == 0 ||
                            view.seats[state - 1] == -1D) ? 0 : state;
                }
            } else {
                int i = view.tb_apprtn.columnAtPoint(point) / 2;
                int j = view.tb_apprtn.rowAtPoint(point);
                // k is the rows per column pair, computed with the same ceiling as calcSeats and
                // makeDisplay. calcSeats fills the table column by column from the sorted info
                // array, so cell (row j, pair i) shows info[i*k+j]. Example: with 51 states, k is
                // 17, and row 3 of pair 1 maps to info[20].
                int k = (view.migdata.getNumStates() + NUM_COLUMNS - 1) / NUM_COLUMNS;
                if (i >= 0 && j >= 0) {
                    if (view.from_flag) {
                        view.from_state = view.info[i * k + j].fips_code;
                        view.from_flag = false;
                    } else if (view.to_flag) {
                        view.to_state = view.info[i * k + j].fips_code;
                        view.to_flag = false;
                    } else
                        view.selected_state = view.info[i * k + j].fips_code;
                }
            }
            // Button enablement and all text fields are refreshed after every press, including
            // presses that changed nothing.
            view.setButtonStates();
            view.setStateFields();
            // The second press of a double-click has already updated selected_state, so the dialog
            // shows the state just clicked. If from or to picking was armed, the selection is
            // unchanged and the dialog shows the earlier selected state.
            if (event.getClickCount() > 1)
                view.showMigrations();
        }
    }

    private MigPol context = null;
    private MigPolConfig config = null;
    private MigPolData migdata = null;
    /**
     * Seat count per state code, indexed by code minus one and filled by calcSeats. Codes without
     * a state hold -1, which the mouse adapters use to reject them.
     */
    private double seats[] = null;
    /**
     * One reusable StateInfo per state, including code 11. calcSeats leaves the array sorted by
     * seats in descending order, and table clicks index into that order.
     */
    private StateInfo info[] = null;
    /**
     * Code of the state shown and edited in the State Data panel, or 0 when none. At 0 the
     * per-state buttons are disabled and the fields are blank.
     */
    private int selected_state = 0;
    /**
     * One flag per base period. Edits made while that period is the base set it, and Update or
     * stepping the current year clears it. setButtonStates uses it alone to enable Update.
     */
    private boolean dirty_flag[];
    /**
     * From and To arm these flags, and the next press in either view clears the one that was used.
     * Arming one clears the other, so at most one is set.
     */
    private boolean from_flag = false;
    private boolean to_flag = false;
    /**
     * Codes of the state-to-state pair, each 0 while unchosen. Both must be nonzero before the
     * pair's flow is shown or edited.
     */
    private int from_state = 0;
    private int to_state = 0;
    /**
     * Selects which form showMigrations opens: true for the table, false for the map. Each
     * migrations dialog sets it when shown, so the form last seen is reopened.
     */
    private boolean mig_flag = true;
    /**
     * Backing array for the apportionment table, with ceiling(states/3) rows and six columns.
     * MigPolTableModel holds this same array, and calcSeats overwrites it in place.
     */
    private Object data[][] = null;
    /**
     * The migrations map view, its image source and its sort array are created on first use and
     * then reused. mig_cmdl is replaced each time the map opens.
     */
    private JMapView mv_migs = null;
    private RLImageSource rl_migs = null;
    private StateInfo mig_nfo[] = null;
    private MigMapColorModel mig_cmdl = null;
    private JCheckBoxMenuItem cm_map;
    private JCheckBoxMenuItem cm_table;
    private JMenuBar mb_menu = null;
    private JMenu mn_file = null;
    private JMenu mn_year = null;
    private JMenu mn_view = null;
    private JMenu mn_optn = null;
    private JMenu mn_help = null;
    private JCheckBoxMenuItem cm_quin = null;
    private JCheckBoxMenuItem cm_rng_splt = null;
    private JTextField tf_stname = null;
    private JTextField tf_stseats = null;
    /**
     * Map image from the configuration. When it is null, no map card is added and every coloring
     * step is skipped.
     */
    private RLImageFile rl_imgf = null;
    private JPanel pn_view = null;
    private JMapView mv_apprtn = null;
    private JPanel pn_apprtn = null;
    /**
     * Switches pn_view between the cards named "Map" and "Table". These names must match the
     * strings in setMapView and setTableView.
     */
    private CardLayout cl_view = null;
    private JTextField tf_base = null;
    private JTextField tf_current = null;
    private JLabel lb_base = null;
    private JLabel lb_current = null;
    private JTextField tf_selstname = null;
    private JTextField tf_selstseats = null;
    private JTextField tf_basepopl = null;
    private JTextField tf_curpopl = null;
    private JTextField tf_rate = null;
    private JTextField tf_migs = null;
    private JTextField tf_immgtn = null;
    private JTextField tf_natl_img = null;
    private JTextField tf_from_name = null;
    private JTextField tf_to_name = null;
    private JTextField tf_st_to_st = null;
    private JButton bn_inc_grwth_rt = null;
    private JButton bn_dec_grwth_rt = null;
    private JButton bn_inc_net_mig = null;
    private JButton bn_dec_net_mig = null;
    private JButton bn_inc_net_immig = null;
    private JButton bn_dec_net_immig = null;
    private JButton bn_migs = null;
    private JButton bn_update = null;
    private JButton bn_inc_cur = null;
    private JButton bn_dec_cur = null;
    private JButton bn_inc_immig = null;
    private JButton bn_dec_immig = null;
    private JButton bn_inc_st_to_st = null;
    private JButton bn_dec_st_to_st = null;
    private JTable tb_apprtn = null;
    private RLImageSource rl_imgs = null;
    /**
     * Rebuilt by every calcSeats call. The Quintiles and Range Splitting handlers switch its model
     * in place.
     */
    private MigMapColorModel main_cmdl = null;
    /**
     * True selects quintile coloring and false selects range splitting. The value is passed to
     * mapData for both the apportionment map and the migrations map.
     */
    private boolean quin_mdl = true;

    /**
     * Only stores the host. Building is deferred to addNotify because makeDisplay attaches the
     * menu bar through getRootPane, which needs the panel already placed in a root pane.
     */
    public MigPolView(MigPol migpol) {
        super(new GridBagLayout());
        context = migpol;
    }

    public void addNotify() {
        super.addNotify();
        try {
            // Configuration and data load from the host's code base. Any failure prints the trace
            // and quits without building the display.
            config = new MigPolConfig(context.getCodeBase());
            migdata = new MigPolData(config);
        } catch (Exception exception) {
            exception.printStackTrace();
            quit();
            return;
        }
        makeDisplay();
    }

    // Apportions the House seats among the states by priority values
    public final void calcSeats() {
        // Every code first gets -1, so codes never filled below stay marked as having no state.
        for (int i = 0; i < MigPolData.MAX_FIPS; i++)
            seats[i] = -1D;
        long population[] = migdata.getStatePop();
        int n = 0;
        // Each named code except 11 gets its population and one seat. Code 11 is appended last
        // with population 0 and its seat count forced to 0. Its priority, computed while it still
        // had one seat, stays 0, so it loses to every state with positive priority.
        for (int i = 1; i <= MigPolData.MAX_FIPS; i++)
            if (migdata.getStateName(i) != null && i != 11)
                info[n++].setInfo(i, population[i - 1]);
        info[n++].setInfo(11, 0L);
        info[n - 1].seats = 0;

        // Heapifies info into a max-heap on key, starting from the last node that has a child.
        for (int i = info.length / 2 - 1; i >= 0; i--)
            siftDown(info, i);
        // The loop runs NUM_SEATS minus (states - 1) times. Example: 51 entries give 385 passes on
        // top of 50 starting seats, for 435 in total. Each pass gives the root, the highest
        // priority, one seat, lowers its priority and sifts it back down.
        for (int j = migdata.getNumStates() - 1; j < NUM_SEATS; j++) { //Minus one to discount DC.
            info[0].seats++;
            info[0].calcPriority();
            siftDown(info, 0);
        }
        // Records seats by code, then replaces key with NUM_SEATS minus seats so the ascending
        // sort below puts the most seats first. Example: 53 seats give key 382, 1 seat gives 434,
        // and code 11 with 0 seats gives 435 and sorts last.
        for (int i = 0; i < n; i++) {
            seats[info[i].fips_code - 1] = info[i].seats;
            info[i].key = NUM_SEATS - info[i].seats;
        }
        Arrays.sort(info);
        // order receives MAX_FIPS minus n leading -1 entries, then code indexes from fewest to
        // most seats. i counts down from MAX_FIPS, and once i is at most n each slot takes
        // info[i-1], so info[n-1] comes first and info[0] comes last.
        int order[] = new int[MigPolData.MAX_FIPS];
        for (int i = MigPolData.MAX_FIPS; i > 0; i--)
            order[MigPolData.MAX_FIPS - i] = (i - n > 0) ? -1 : info[i - 1].fips_code - 1;
        // Seat counts indexed by code minus one. Codes without a state keep 0.
        int values[] = new int[MigPolData.MAX_FIPS];
        for (int j = 0; j < migdata.getNumStates(); j++)
            if (migdata.getStateName(info[j].fips_code) != null)
                values[info[j].fips_code - 1] = info[j].seats;
        // The first call creates the image source and hands the image to the map view. Later calls
        // only swap the new color model into the existing source.
        if (rl_imgf != null) {
            main_cmdl = new MigMapColorModel(1);
            main_cmdl.mapData(order, values, main_cmdl.getMapRanks(), quin_mdl);
            if (rl_imgs == null) {
                rl_imgs = new RLImageSource(rl_imgf, main_cmdl, true);
                mv_apprtn.getJImageView().setImage(createImage(rl_imgs));
            } else
                rl_imgs.changeColorModel(main_cmdl);
        }
        // Fills the table column by column. Example: 51 states give 17 rows per pair, so entries
        // 0–16 go to columns 0/1, 17–33 to 2/3 and 34–50 to 4/5. entry is not reset between pairs,
        // so each pass continues where the previous one stopped.
        int rows_per_col = (migdata.getNumStates() + NUM_COLUMNS - 1) / NUM_COLUMNS;
        int entry = 0;
        for (int i = 0; i < NUM_COLUMNS; i++) {
            for (; entry < rows_per_col * (i + 1) && entry < migdata.getNumStates();
                 entry++) {
                data[entry - rows_per_col * i][i * 2] =
                        migdata.getStateName(info[entry].fips_code);
                data[entry - rows_per_col * i][1 + i * 2] = new Integer(info[entry].seats);
            }
        }
        // The table model fires no change event, so this repaint is what makes the new data and
        // colors appear.
        pn_view.repaint();
    }

    /**
     * Moving the current year discards the pending Update by clearing the flag, then reapportions
     * from whatever getStatePop now returns. decCurPeriod's result decides whether stepping back
     * stays enabled.
     */
    public final void decCurYear() {
        bn_inc_cur.setEnabled(true);
        bn_dec_cur.setEnabled(migdata.decCurPeriod());
        bn_update.setEnabled(false);
        dirty_flag[migdata.getBasePeriod()] = false;
        tf_current.setText(migdata.getPeriodName());
        lb_current.setText("in " + migdata.getPeriodName());
        calcSeats();
        setStateFields();
    }

    /**
     * Each edit handler follows the same pattern. It re-enables the opposite button, lets
     * migdata's boolean say whether another step in this direction is allowed, marks the base
     * period dirty and enables Update. Seats are not recomputed here.
     */
    public final void decGrowthRate() {
        bn_inc_grwth_rt.setEnabled(true);
        bn_dec_grwth_rt.setEnabled(migdata.decStateGrowthRt(selected_state));
        dirty_flag[migdata.getBasePeriod()] = true;
        bn_update.setEnabled(true);
        setStateFields();
    }

    /**
     * Changes the selected state's share of national immigration. setButtonStates keeps this share
     * between 0 and the national figure.
     */
    public final void decStateImmgtn() {
        bn_inc_net_immig.setEnabled(true);
        bn_dec_net_immig.setEnabled(migdata.decStateImmgtn(selected_state));
        dirty_flag[migdata.getBasePeriod()] = true;
        bn_update.setEnabled(true);
        setStateFields();
    }

    /**
     * Changes the selected state's net migration. Decrements are offered only while
     * population/POP_PRTN plus net migration stays above zero.
     */
    public final void decStateMigs() {
        bn_inc_net_mig.setEnabled(true);
        bn_dec_net_mig.setEnabled(migdata.decStateMigs(selected_state));
        dirty_flag[migdata.getBasePeriod()] = true;
        bn_update.setEnabled(true);
        setStateFields();
    }

    /**
     * Works on the from/to pair. setButtonStates enables this button only when both codes are set
     * and their current flow is nonzero.
     */
    public final void decStateMove() {
        bn_inc_st_to_st.setEnabled(true);
        bn_dec_st_to_st.setEnabled(migdata.decStateMove(from_state, to_state));
        dirty_flag[migdata.getBasePeriod()] = true;
        bn_update.setEnabled(true);
        setStateFields();
    }

    /**
     * Changes the national immigration figure, with no state selection needed.
     */
    public final void decUSImmgtn() {
        bn_inc_immig.setEnabled(true);
        bn_dec_immig.setEnabled(migdata.decUSImmgtn());
        dirty_flag[migdata.getBasePeriod()] = true;
        bn_update.setEnabled(true);
        setStateFields();
    }

    /**
     * Rebuilds the Year menu with one item per period, each calling setBaseYear with its index
     * boxed as an Integer. The Class array names Integer to match setBaseYear's parameter type.
     * The early return covers calls made before the menu exists.
     */
    private final void fixYearMenu() {
        if (mn_year == null)
            return;
        mn_year.removeAll();
        for (int i = 0; i < migdata.getNumPeriods(); i++)
            mn_year.add(new RunnableAction(migdata.getBaseName(i), new
                    Dispatcher(this, "setBaseYear",
                              new Class[]
                    {
                        Integer.class
                    }, new Object[]
                    {
                        new Integer(i)
                    })));
    }

    public final AppletContext getAppletContext() {
        return context.getAppletContext();
    }

    public final URL getCodeBase() {
        return context.getCodeBase();
    }

    /**
     * Appends the extension unless the path already ends with it, ignoring case. Example: "model"
     * becomes "model.gmp", while "Model.GMP" is kept. A path shorter than the extension gives
     * regionMatches a negative offset, which fails, so the extension is appended.
     */
    private static String getSelectedFile(JFileChooser chooser,
                                          String extension) {
        String path = chooser.getSelectedFile().getAbsolutePath();
        int i = extension.length();
        if (!path.regionMatches(true, path.length() - i, extension, 0, i))
            path += extension;
        return path;
    }

    /**
     * Mirrors decCurYear for stepping the current period forward.
     */
    public final void incCurYear() {
        bn_dec_cur.setEnabled(true);
        bn_inc_cur.setEnabled(migdata.incCurPeriod());
        bn_update.setEnabled(false);
        dirty_flag[migdata.getBasePeriod()] = false;
        tf_current.setText(migdata.getPeriodName());
        lb_current.setText("in " + migdata.getPeriodName());
        calcSeats();
        setStateFields();
    }

    public final void incGrowthRate() {
        bn_dec_grwth_rt.setEnabled(true);
        bn_inc_grwth_rt.setEnabled(migdata.incStateGrowthRt(selected_state));
        dirty_flag[migdata.getBasePeriod()] = true;
        bn_update.setEnabled(true);
        setStateFields();
    }

    public final void incStateImmgtn() {
        bn_dec_net_immig.setEnabled(true);
        bn_inc_net_immig.setEnabled(migdata.incStateImmgtn(selected_state));
        dirty_flag[migdata.getBasePeriod()] = true;
        bn_update.setEnabled(true);
        setStateFields();
    }

    public final void incStateMigs() {
        bn_dec_net_mig.setEnabled(true);
        bn_inc_net_mig.setEnabled(migdata.incStateMigs(selected_state));
        dirty_flag[migdata.getBasePeriod()] = true;
        bn_update.setEnabled(true);
        setStateFields();
    }

    public final void incStateMove() {
        bn_dec_st_to_st.setEnabled(true);
        bn_inc_st_to_st.setEnabled(migdata.incStateMove(from_state, to_state));
        dirty_flag[migdata.getBasePeriod()] = true;
        bn_update.setEnabled(true);
        setStateFields();
    }

    public final void incUSImmgtn() {
        bn_dec_immig.setEnabled(true);
        bn_inc_immig.setEnabled(migdata.incUSImmgtn());
        dirty_flag[migdata.getBasePeriod()] = true;
        bn_update.setEnabled(true);
        setStateFields();
    }

    public final boolean isApplet() {
        return context.isApplet();
    }

    public final boolean isWindowed() {
        return context.isWindowed();
    }

    /**
     * Reads the format saveModel writes: a serialized MigPolData through an inflater stream. The
     * loaded object gets initData before use. setBaseYear then moves to the last period, which
     * clears the selections and recomputes seats. Cancelling the chooser changes nothing.
     */
    public final void loadModel() {
        try {
            JFileChooser chooser =
                    makeFileChooser(MODEL_EXTENSION, MODEL_DESCRIPTION);
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                FileInputStream file_in = new FileInputStream(file);
                try {
                    ObjectInputStream object_in = new ObjectInputStream
                            (new InflaterInputStream(file_in));
                    migdata = (MigPolData) object_in.readObject();
                    // The object stream is closed on success, and the finally block closes the
                    // file stream even when reading or the cast fails.
                    object_in.close();
                } finally {
                    file_in.close();
                }
                migdata.initData();
                // Periods are indexed from zero, so this selects the last one.
                setBaseYear(new Integer(migdata.getNumPeriods() - 1));
                showSuccessDialog(SUCCESS_MODEL_LOADED_1 +
                        chooser.getName(file) + SUCCESS_MODEL_LOADED_2);
            }
        } catch (Exception exception) {
            System.out.println(exception.getMessage());
            JalveVanUtils.showExceptionDialog(this, exception, null);
        }
    }

    /**
     * Needs migdata and config already loaded, because the table, seat and info arrays are sized
     * from them. It must end with setBaseYear, since calcSeats uses every field built here.
     */
    private final void makeDisplay() {
        mb_menu = new JMenuBar();
        mn_file = new JMenu(MENU_FILE);
        mn_year = new JMenu(MENU_YEAR);
        mn_view = new JMenu(MENU_VIEW);
        mn_optn = new JMenu(MENU_OPTN);
        mn_help = new JMenu(MENU_HELP);
        AbstractAction ac_save = new RunnableAction(ACTION_SAVE_NAME, new Dispatcher
                (this, "saveModel"));
        AbstractAction ac_load = new RunnableAction(ACTION_LOAD_NAME, new Dispatcher
                (this, "loadModel"));
        AbstractAction ac_reset = new RunnableAction(ACTION_RESET_NAME, new Dispatcher
                (this, "resetModel"));
        AbstractAction ac_screen = new RunnableAction(ACTION_SCREEN_NAME,
                                            new Dispatcher(this, "saveScreen"));
        AbstractAction ac_quit = new RunnableAction(ACTION_QUIT_NAME, new Dispatcher(this, "quit")
        );
        // The Map/Table and Quintiles/Range Splitting items form exclusive pairs only because
        // their handlers set the partner's state.
        cm_map = new JCheckBoxMenuItem(CBMI_MAP, true);
        cm_table = new JCheckBoxMenuItem(CBMI_TABLE, false);
        cm_map.addActionListener(new Dispatcher(this, "setMapView"));
        cm_table.addActionListener(new Dispatcher(this, "setTableView"));
        cm_quin = new JCheckBoxMenuItem(CBMI_QUIN, quin_mdl);
        cm_rng_splt = new JCheckBoxMenuItem(CBMI_RNG_SPLT, !quin_mdl);
        cm_quin.addActionListener(new Dispatcher(this, "quinStateChanged"));
        cm_rng_splt.addActionListener(new Dispatcher(this, "rangeStateChanged")
        );
        HelpAction ac_overview = new HelpAction(getAppletContext(), ACTION_OVERVIEW_NAME,
                                        getCodeBase(), HELP_OVERVIEW_URL);
        HelpAction ac_intro = new HelpAction(getAppletContext(), ACTION_INTRO_NAME,
                                        getCodeBase(), HELP_INTRO_URL);
        HelpAction ac_controls = new HelpAction(getAppletContext(),
                ACTION_CONTROLS_NAME, getCodeBase(), HELP_CONTROLS_URL);
        HelpAction ac_colors = new HelpAction(getAppletContext(),
                ACTION_COLORS_NAME, getCodeBase(), HELP_COLORS_URL);
        HelpAction ac_about = new HelpAction(getAppletContext(), ACTION_ABOUT_NAME,
                                        getCodeBase(), HELP_ABOUT_URL);
        // Assumes the panel already sits in a JRootPane, which is why building waits for
        // addNotify.
        getRootPane().setJMenuBar(mb_menu);
        mb_menu.add(mn_file);
        mn_file.setToolTipText(TOOL_TIP_FILE_TEXT);
        mn_file.add(ac_save);
        mn_file.add(ac_load);
        mn_file.add(ac_reset);
        mn_file.add(ac_screen);
        mn_file.addSeparator();
        mn_file.add(ac_quit);
        mb_menu.add(mn_year);
        mn_year.setToolTipText(TOOL_TIP_YEAR_TEXT);
        fixYearMenu();
        // Save, Open and screen capture are disabled when running as an applet. Quit is enabled
        // only when the host is windowed.
        ac_save.setEnabled(!isApplet());
        ac_load.setEnabled(!isApplet());
        ac_screen.setEnabled(!isApplet());
        ac_quit.setEnabled(isWindowed());
        mb_menu.add(mn_view);
        mn_view.setToolTipText(TOOL_TIP_VIEW_TEXT);
        mn_view.add(cm_map);
        mn_view.add(cm_table);
        mb_menu.add(mn_optn);
        mn_optn.add(cm_quin);
        mn_optn.add(cm_rng_splt);
        mb_menu.add(mn_help);
        mn_help.setToolTipText(TOOL_TIP_HELP_TEXT);
        mn_help.add(ac_overview);
        mn_help.add(ac_intro);
        mn_help.add(ac_controls);
        mn_help.add(ac_colors);
        mn_help.addSeparator();
        mn_help.add(ac_about);
        mn_help.addSeparator();
        mn_help.add(HelpAction.getBrowserOptionMenuItem(getAppletContext()));
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        cl_view = new CardLayout();
        pn_view = new JPanel(cl_view);
        pn_apprtn = new JPanel(new GridBagLayout());
        JPanel pn_state = new JPanel(new GridBagLayout());
        JPanel pn_year = new JPanel(new GridBagLayout());
        JPanel pn_immgtn = new JPanel(new GridBagLayout());
        JPanel pn_stmigs = new JPanel(new GridBagLayout());
        JPanel pn_stdata = new JPanel(new GridBagLayout());
        JPanel pn_rates = new JPanel(new GridBagLayout());
        JPanel pn_popl = new JPanel(new GridBagLayout());
        JPanel pn_selstate = new JPanel(new GridBagLayout());
        JPanel pn_buttons = new JPanel(new GridBagLayout());
        bn_inc_grwth_rt = new JButton("+");
        bn_inc_grwth_rt.setToolTipText(TOOL_TIP_INC_RATE);
        bn_dec_grwth_rt = new JButton("-");
        bn_dec_grwth_rt.setToolTipText(TOOL_TIP_DEC_RATE);
        bn_inc_net_mig = new JButton("+");
        bn_inc_net_mig.setToolTipText(TOOL_TIP_INC_MIGS);
        bn_dec_net_mig = new JButton("-");
        bn_dec_net_mig.setToolTipText(TOOL_TIP_DEC_MIGS);
        bn_inc_net_immig = new JButton("+");
        bn_inc_net_immig.setToolTipText(TOOL_TIP_INC_IMGS);
        bn_dec_net_immig = new JButton("-");
        bn_dec_net_immig.setToolTipText(TOOL_TIP_DEC_IMGS);
        ButtonRepeater.addRepeatableButton(bn_inc_grwth_rt);
        ButtonRepeater.addRepeatableButton(bn_dec_grwth_rt);
        ButtonRepeater.addRepeatableButton(bn_inc_net_mig);
        ButtonRepeater.addRepeatableButton(bn_dec_net_mig);
        ButtonRepeater.addRepeatableButton(bn_inc_net_immig);
        ButtonRepeater.addRepeatableButton(bn_dec_net_immig);
        bn_inc_cur = new JButton("+");
        bn_inc_cur.setToolTipText(TOOL_TIP_INC_YEAR);
        bn_dec_cur = new JButton("-");
        bn_dec_cur.setToolTipText(TOOL_TIP_DEC_YEAR);
        ButtonRepeater.addRepeatableButton(bn_inc_cur);
        ButtonRepeater.addRepeatableButton(bn_dec_cur);
        Insets insets = new Insets(0, 0, 0, 0);
        bn_inc_grwth_rt.setMargin(insets);
        bn_dec_grwth_rt.setMargin(insets);
        bn_inc_net_mig.setMargin(insets);
        bn_dec_net_mig.setMargin(insets);
        bn_inc_net_immig.setMargin(insets);
        bn_dec_net_immig.setMargin(insets);

        // The map view, its legend and its listeners are created only when the configuration
        // supplies a map image.
        rl_imgf = config.getMap();
        tf_stname = new JTextField(25);
        tf_stseats = new JTextField(5);
        tf_base = new JTextField(4);
        tf_current = new JTextField(4);
        lb_base = new JLabel();
        lb_current = new JLabel();
        tf_selstname = new JTextField(15);
        tf_selstseats = new JTextField(5);
        tf_basepopl = new JTextField(10);
        tf_curpopl = new JTextField(10);
        tf_rate = new JTextField(10);
        tf_migs = new JTextField(10);
        tf_immgtn = new JTextField(10);
        tf_natl_img = new JTextField(10);
        if (rl_imgf != null) {
            mv_apprtn = new JMapView();
            mv_apprtn.setToolTipText(TOOL_TIP_USMAP);
            // Card name used by cl_view. With no map, only the "Table" card exists.
            pn_view.add(mv_apprtn, "Map");

            JColorLegend legend =
                    new JColorLegend(MigMapColorModel.getColorRange(),
                            JColorLegend.LEFT_RIGHT);
            legend.setGradientSize(128);
            mv_apprtn.setJColorLegend(legend, SwingConstants.SOUTH_EAST);
            mv_apprtn.getJImageView().addMouseMotionListener(new MigPolMotionAdapter
                    (this, true));
            mv_apprtn.getJImageView().addMouseListener(new MigPolAdapter
                    (this, true));
        }
        // Headers alternate State and Seats, one pair per column group.
        String columns[] = new String[NUM_COLUMNS * 2];
        for (int i = 0; i < NUM_COLUMNS; i++) {
            columns[i * 2] = "State";
            columns[(i * 2) + 1] = "Seats";
        }

        // Rows are the ceiling of states over NUM_COLUMNS. Example: 51 states give 17 rows.
        data = new Object[(migdata.getNumStates() + NUM_COLUMNS - 1)
                / NUM_COLUMNS][columns.length];
        tb_apprtn = new JTable(new MigPolTableModel(this, data, columns));
        tb_apprtn.setRowMargin(0);
        tb_apprtn.getColumnModel().setColumnMargin(0);
        tb_apprtn.setColumnSelectionAllowed(false);
        tb_apprtn.setRowSelectionAllowed(false);
        tb_apprtn.setCellSelectionEnabled(false);
        tb_apprtn.getTableHeader().setReorderingAllowed(false);
        tb_apprtn.getTableHeader().setResizingAllowed(false);

        // Odd columns hold seat counts and get 34 pixels, while name columns get 116.
        for (int column = 0; column < columns.length; column++)
            tb_apprtn.getColumnModel().getColumn(column).setPreferredWidth
                    ((column & 1) > 0 ? 34 : 116);
        tb_apprtn.addMouseMotionListener(new MigPolMotionAdapter(this, false));
        tb_apprtn.addMouseListener(new MigPolAdapter(this, false));

        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridbagconstraints.fill = GridBagConstraints.BOTH;
        gridbagconstraints.weighty = 1.0D;
        gridbagconstraints.weightx = 1.0D;
        pn_apprtn.add(tb_apprtn.getTableHeader(), gridbagconstraints);
        pn_apprtn.add(tb_apprtn, gridbagconstraints);
        pn_view.add(pn_apprtn, "Table");

        // Created after the table but before setBaseYear at the end, which runs calcSeats and
        // needs all of them. seats is indexed by code minus one, so it spans MAX_FIPS.
        dirty_flag = new boolean[migdata.getNumPeriods()];
        info = new StateInfo[migdata.getNumStates()];
        for (int i = 0; i < migdata.getNumStates(); i++)
            info[i] = new StateInfo();
        seats = new double[MigPolData.MAX_FIPS];

        gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.insets = new Insets(0, 0, 0, 0);
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        pn_selstate.add(new JLabel(LABEL_STATE_NAME), gridbagconstraints);
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridbagconstraints.weightx = 0.0D;
        pn_selstate.add(new JLabel(LABEL_SEATS), gridbagconstraints);
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.weightx = 1.0D;
        pn_selstate.add(tf_selstname, gridbagconstraints);
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridbagconstraints.weightx = 0.0D;
        pn_selstate.add(tf_selstseats, gridbagconstraints);
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.gridwidth = 1;
        pn_popl.add(new JLabel("Population"), gridbagconstraints);
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        pn_popl.add(new JLabel("Population"), gridbagconstraints);
        gridbagconstraints.gridwidth = 1;
        pn_popl.add(lb_base, gridbagconstraints);
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        pn_popl.add(lb_current, gridbagconstraints);
        gridbagconstraints.gridwidth = 1;
        pn_popl.add(tf_basepopl, gridbagconstraints);
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        pn_popl.add(tf_curpopl, gridbagconstraints);
        bn_inc_grwth_rt.addActionListener(new Dispatcher(this, "incGrowthRate"));
        bn_dec_grwth_rt.addActionListener(new Dispatcher(this, "decGrowthRate"));
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        pn_rates.add(new JLabel("Growth Rate"), gridbagconstraints);
        gridbagconstraints.gridwidth = 1;
        pn_rates.add(tf_rate, gridbagconstraints);
        pn_rates.add(bn_inc_grwth_rt, gridbagconstraints);
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        pn_rates.add(bn_dec_grwth_rt, gridbagconstraints);
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        pn_rates.add(new JLabel("Net Migration (per year)"), gridbagconstraints);
        bn_inc_net_mig.addActionListener(new Dispatcher(this, "incStateMigs"));
        bn_dec_net_mig.addActionListener(new Dispatcher(this, "decStateMigs"));
        gridbagconstraints.gridwidth = 1;
        pn_rates.add(tf_migs, gridbagconstraints);
        pn_rates.add(bn_inc_net_mig, gridbagconstraints);
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        pn_rates.add(bn_dec_net_mig, gridbagconstraints);
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        pn_rates.add(new JLabel("Net Immigration (per year)"), gridbagconstraints);
        bn_inc_net_immig.addActionListener(new Dispatcher(this,
                                                          "incStateImmgtn"));
        bn_dec_net_immig.addActionListener(new Dispatcher(this,
                                                          "decStateImmgtn"));
        gridbagconstraints.gridwidth = 1;
        pn_rates.add(tf_immgtn, gridbagconstraints);
        pn_rates.add(bn_inc_net_immig, gridbagconstraints);
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        pn_rates.add(bn_dec_net_immig, gridbagconstraints);
        bn_migs = new JButton("Migrations");
        bn_migs.setMargin(insets);
        bn_migs.setToolTipText(TOOL_TIP_MIGRATIONS);
        bn_update = new JButton("Update");
        bn_update.setMargin(insets);
        bn_update.setToolTipText(TOOL_TIP_UPDATE);
        bn_migs.addActionListener(new Dispatcher(this, "showMigrations"));
        bn_update.addActionListener(new Dispatcher(this, "updatePeriod"));
        gridbagconstraints.gridwidth = 1;
        pn_buttons.add(bn_migs, gridbagconstraints);
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        pn_buttons.add(bn_update, gridbagconstraints);
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridbagconstraints.weightx = 1.0D;
        pn_stdata.add(pn_selstate, gridbagconstraints);
        pn_stdata.add(pn_popl, gridbagconstraints);
        pn_stdata.add(pn_rates, gridbagconstraints);
        pn_stdata.add(pn_buttons, gridbagconstraints);
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        pn_state.add(new JLabel(LABEL_STATE_NAME), gridbagconstraints);
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridbagconstraints.weightx = 0.0D;
        pn_state.add(new JLabel(LABEL_SEATS), gridbagconstraints);
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.weighty = 1.0D;
        gridbagconstraints.anchor = GridBagConstraints.NORTH;
        pn_state.add(tf_stname, gridbagconstraints);
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridbagconstraints.weightx = 0.0D;
        pn_state.add(tf_stseats, gridbagconstraints);

        Insets wide_insets = new Insets(0, 7, 0, 7);
        bn_inc_cur.setMargin(wide_insets);
        bn_dec_cur.setMargin(wide_insets);
        bn_inc_cur.addActionListener(new Dispatcher(this, "incCurYear"));
        bn_dec_cur.addActionListener(new Dispatcher(this, "decCurYear"));
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.weighty = 0.0D;
        gridbagconstraints.anchor = GridBagConstraints.CENTER;
        pn_year.add(new JLabel("Base"), gridbagconstraints);
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        pn_year.add(new JLabel("Current"), gridbagconstraints);
        gridbagconstraints.gridwidth = 1;
        pn_year.add(tf_base, gridbagconstraints);
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        pn_year.add(tf_current, gridbagconstraints);
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.weighty = 1.0D;
        gridbagconstraints.fill = GridBagConstraints.NONE;
        gridbagconstraints.anchor = GridBagConstraints.NORTHEAST;
        pn_year.add(bn_inc_cur, gridbagconstraints);
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        pn_year.add(bn_dec_cur, gridbagconstraints);

        bn_inc_immig = new JButton("+");
        bn_inc_immig.setMargin(wide_insets);
        bn_inc_immig.setToolTipText(TOOL_TIP_INC_USIMG);
        bn_dec_immig = new JButton("-");
        bn_dec_immig.setMargin(wide_insets);
        bn_dec_immig.setToolTipText(TOOL_TIP_DEC_USIMG);
        ButtonRepeater.addRepeatableButton(bn_dec_immig);
        ButtonRepeater.addRepeatableButton(bn_inc_immig);
        bn_inc_immig.addActionListener(new Dispatcher(this, "incUSImmgtn"));
        bn_dec_immig.addActionListener(new Dispatcher(this, "decUSImmgtn"));
        gridbagconstraints.gridx = GridBagConstraints.RELATIVE;
        gridbagconstraints.gridy = GridBagConstraints.RELATIVE;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.weighty = 0.0D;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.anchor = GridBagConstraints.CENTER;
        pn_immgtn.add(new JLabel("U.S. Immigration"), gridbagconstraints);
        pn_immgtn.add(tf_natl_img, gridbagconstraints);
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.weighty = 1.0D;
        gridbagconstraints.fill = GridBagConstraints.NONE;
        gridbagconstraints.anchor = GridBagConstraints.NORTHEAST;
        pn_immgtn.add(bn_inc_immig, gridbagconstraints);
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        pn_immgtn.add(bn_dec_immig, gridbagconstraints);

        bn_inc_st_to_st = new JButton("+");
        bn_inc_st_to_st.setMargin(insets);
        bn_inc_st_to_st.setToolTipText(TOOL_TIP_INC_ST_TO_ST);
        bn_dec_st_to_st = new JButton("-");
        bn_dec_st_to_st.setMargin(insets);
        bn_dec_st_to_st.setToolTipText(TOOL_TIP_DEC_ST_TO_ST);
        JButton bn_from = new JButton("From");
        bn_from.setMargin(insets);
        bn_from.setToolTipText(TOOL_TIP_FROM_TEXT);
        JButton bn_to = new JButton("To");
        bn_to.setMargin(insets);
        bn_to.setToolTipText(TOOL_TIP_TO_TEXT);
        bn_from.addActionListener(new Dispatcher(this, "setFromFlag"));
        bn_to.addActionListener(new Dispatcher(this, "setToFlag"));
        bn_inc_st_to_st.addActionListener(new Dispatcher(this, "incStateMove"));
        bn_dec_st_to_st.addActionListener(new Dispatcher(this, "decStateMove"));
        ButtonRepeater.addRepeatableButton(bn_inc_st_to_st);
        ButtonRepeater.addRepeatableButton(bn_dec_st_to_st);
        tf_from_name = new JTextField(10);
        tf_to_name = new JTextField(10);
        tf_st_to_st = new JTextField(10);
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.weighty = 0.0D;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.anchor = GridBagConstraints.CENTER;
        pn_stmigs.add(new JLabel("From"), gridbagconstraints);
        gridbagconstraints.gridwidth = 1;
        pn_stmigs.add(tf_from_name, gridbagconstraints);
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridbagconstraints.weightx = 0.0D;
        pn_stmigs.add(bn_from, gridbagconstraints);
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridbagconstraints.weightx = 1.0D;
        pn_stmigs.add(new JLabel("To"), gridbagconstraints);
        gridbagconstraints.gridwidth = 1;
        pn_stmigs.add(tf_to_name, gridbagconstraints);
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridbagconstraints.weightx = 0.0D;
        pn_stmigs.add(bn_to, gridbagconstraints);
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.weightx = 0.1D;
        pn_stmigs.add(tf_st_to_st, gridbagconstraints);
        gridbagconstraints.gridwidth = 1;
        pn_stmigs.add(bn_inc_st_to_st, gridbagconstraints);
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        pn_stmigs.add(bn_dec_st_to_st, gridbagconstraints);

        // The view spans grid columns 0–2 over rows 0–1. State data sits at column 3, row 0, and
        // state-to-state migrations take column 3, rows 1–2. The bottom row holds the state, year
        // and immigration panels in columns 0, 1 and 2.
        gridbagconstraints.fill = GridBagConstraints.BOTH;
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridheight = 2;
        gridbagconstraints.gridwidth = 3;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.weighty = 1.0D;
        add(pn_view, gridbagconstraints);
        gridbagconstraints.gridx = 3;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.weightx = 0.0D;
        gridbagconstraints.weighty = 0.0D;
        add(pn_stdata, gridbagconstraints);
        gridbagconstraints.gridheight = 2;
        gridbagconstraints.gridx = 3;
        gridbagconstraints.gridy = 1;
        add(pn_stmigs, gridbagconstraints);
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 2;
        gridbagconstraints.weightx = 1.0D;
        add(pn_state, gridbagconstraints);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.weightx = 0.9D;
        add(pn_year, gridbagconstraints);
        gridbagconstraints.gridx = 2;
        gridbagconstraints.weightx = 0.9D;
        add(pn_immgtn, gridbagconstraints);
        // If migdata rejects the default period, setBaseYear does nothing, and seats and fields
        // stay unfilled.
        setBaseYear(new Integer(config.getDefaultPeriod()));
        pn_stdata.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), PANEL_STDATA_TITLE));
        pn_year.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), PANEL_YEAR_TITLE));
        pn_state.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), PANEL_STATE_TITLE));
        pn_immgtn.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), PANEL_IMMGTN_TITLE));
        pn_stmigs.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), PANEL_STMIGS_TITLE));
        pn_view.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), PANEL_APPRTN_TITLE));
    }

    /**
     * Accepts directories so the user can navigate, plus files ending with the extension in any
     * case. Example: with ".jpg", "shot.JPG" is listed and "shot.png" is not. A null file is
     * rejected.
     */
    private static JFileChooser makeFileChooser(final String extension,
                                                final String description) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileFilter() {
            public final boolean accept(File file) {
                if (file == null)
                    return false;
                if (file.isDirectory())
                    return true;
                String name = file.getName();
                int i = extension.length();
                return name.regionMatches(true, name.length() - i,
                        extension, 0, i);
            }

            public final String getDescription() {
                return description;
            }
        });
        return chooser;
    }

    /**
     * Keeps the pair exclusive and recolors only the apportionment map now. The migrations map
     * reads quin_mdl the next time it opens.
     */
    public final void quinStateChanged() {
        quin_mdl = cm_quin.getState();
        cm_rng_splt.setState(!quin_mdl);
        if (rl_imgf != null) {
            main_cmdl.setCurrentModel(quin_mdl);
            rl_imgs.changeColorModel(main_cmdl);
        }
        pn_view.repaint();
    }

    public final void quit() {
        context.quit();
    }

    /**
     * Mirror of quinStateChanged driven by the Range Splitting item. Its state is inverted to get
     * quin_mdl.
     */
    public final void rangeStateChanged() {
        quin_mdl = !cm_rng_splt.getState();
        cm_quin.setState(quin_mdl);
        if (rl_imgf != null) {
            main_cmdl.setCurrentModel(quin_mdl);
            rl_imgs.changeColorModel(main_cmdl);
        }
        pn_view.repaint();
    }

    /**
     * Reloads data from the configuration. Any failure quits the program. The success dialog
     * appears before setBaseYear refreshes the view.
     */
    public final void resetModel() {
        try {
            migdata.resetData(config);
            migdata.initData();
            showSuccessDialog(SUCCESS_MODEL_RESET);
        } catch (Exception exception) {
            exception.printStackTrace();
            quit();
            return;
        }
        setBaseYear(new Integer(config.getDefaultPeriod()));
    }

    /**
     * Writes migdata as a serialized object through a best-compression deflater. This is the
     * format loadModel reads back. The path gets the .gmp suffix if missing, and cancelling does
     * nothing.
     */
    public final void saveModel() {
        try {
            JFileChooser chooser =
                    makeFileChooser(MODEL_EXTENSION, MODEL_DESCRIPTION);
            if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                String path = getSelectedFile(chooser, MODEL_EXTENSION);
                Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
                FileOutputStream file_out = new FileOutputStream(path);
                try {
                    // Closing the object stream flushes it and finishes the compressed data. The
                    // finally block closes the file even if writeObject fails.
                    ObjectOutputStream object_out = new ObjectOutputStream(new DeflaterOutputStream(file_out, deflater));
                    object_out.writeObject(migdata);
                    object_out.close();
                } finally {
                    file_out.close();
                }
                showSuccessDialog(SUCCESS_MODEL_SAVED + path);
            }
        } catch (Exception exception) {
            JalveVanUtils.showExceptionDialog(this, exception,
                    ERROR_MODEL_SAVE);
        }
    }

    /**
     * Renders the whole panel at its current size into an RGB image and encodes it as JPEG with
     * the com.sun codec. Failures are reported in a dialog.
     */
    public final void saveScreen() {
        try {
            JFileChooser chooser =
                    makeFileChooser(JPEG_EXTENSION, JPEG_DESCRIPTION);
            BufferedImage image = new BufferedImage
                    (getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
            // The encode parameter is obtained before the chooser opens. When the codec classes
            // are unavailable, the LinkageError is reported before a file is chosen.
            JPEGEncodeParam param =
                    JPEGCodec.getDefaultJPEGEncodeParam(image);
            if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                String path = getSelectedFile(chooser, JPEG_EXTENSION);
                OutputStream out = new FileOutputStream(path);
                try {
                    // The clip covers the full panel, and update paints the panel into the image
                    // before it is encoded.
                    Graphics g = image.createGraphics();
                    g.setClip(0, 0, getWidth(), getHeight());
                    update(g);
                    g.dispose();
                    JPEGImageEncoder encoder =
                            JPEGCodec.createJPEGEncoder(out,
                                                        param);
                    encoder.encode(image);
                } finally {
                    out.close();
                }
                showSuccessDialog(SUCCESS_SCREEN_SAVED + path);
            }
        } catch (Exception | LinkageError exception) {
            if (exception instanceof LinkageError)
                JalveVanUtils.showExceptionDialog(this, exception,
                        ERROR_NO_JPEG);
            else {
                exception.printStackTrace();
                JalveVanUtils.showExceptionDialog(this, exception,
                                                ERROR_JPEG_SAVE);
            }
        }
    }

    /**
     * Acts only when migdata accepts the period. It refreshes the year labels, enables stepping
     * forward but not back, clears every selection and armed flag, and then reapportions and
     * refreshes the buttons and fields.
     */
    public final void setBaseYear(Integer period) {
        if (migdata.setBasePeriod(period)) {
            tf_base.setText(migdata.getBaseName());
            lb_base.setText("in " + migdata.getBaseName());
            tf_current.setText(migdata.getPeriodName());
            lb_current.setText("in " + migdata.getPeriodName());
            bn_inc_cur.setEnabled(true);
            bn_dec_cur.setEnabled(false);
            selected_state = 0;
            from_state = 0;
            to_state = 0;
            from_flag = false;
            to_flag = false;
            calcSeats();
            setButtonStates();
            setStateFields();
        }
    }

    /**
     * Update is enabled only while the base period is dirty. The state-to-state buttons need both
     * codes and a nonzero current flow, so a zero flow cannot be raised from here. With no
     * selected state, every per-state button and Migrations are disabled.
     */
    public final void setButtonStates() {
        bn_update.setEnabled(dirty_flag[migdata.getBasePeriod()]);
        bn_inc_st_to_st.setEnabled(to_state != 0 && from_state != 0 &&
                migdata.getStateMigs()[from_state - 1][to_state - 1]
                        != 0L);
        bn_dec_st_to_st.setEnabled(to_state != 0 && from_state != 0 &&
                migdata.getStateMigs()[from_state - 1][to_state - 1]
                        != 0L);
        if (selected_state == 0) {
            bn_inc_grwth_rt.setEnabled(false);
            bn_dec_grwth_rt.setEnabled(false);
            bn_inc_net_mig.setEnabled(false);
            bn_dec_net_mig.setEnabled(false);
            bn_inc_net_immig.setEnabled(false);
            bn_dec_net_immig.setEnabled(false);
            bn_migs.setEnabled(false);
        } else {
            bn_inc_grwth_rt.setEnabled(migdata.getStateRate(selected_state) <
                    MigPolData.MAX_GROWTH_RATE);
            bn_dec_grwth_rt.setEnabled(migdata.getStateRate(selected_state) >
                    MigPolData.MIN_GROWTH_RATE);
            bn_inc_net_mig.setEnabled(true);
            // Example: if population/POP_PRTN is 40 and net migration is -40, the sum is 0 and
            // decrementing is disabled.
            bn_dec_net_mig.setEnabled(
                    migdata.getStatePop(selected_state) / MigPolData.POP_PRTN + migdata.getStateNetMig(selected_state) > 0L);
            bn_inc_net_immig.setEnabled(migdata.getStateImmgtn(selected_state) < migdata.getNatlImmgtn());
            bn_dec_net_immig.setEnabled(migdata.getStateImmgtn(selected_state) > 0L);
            bn_migs.setEnabled(true);
        }
    }

    public final void setFromFlag() {
        to_flag = false;
        from_flag = true;
    }

    public final void setMapView() {
        boolean show_map = cm_map.getState();
        cm_table.setState(!show_map);
        cl_view.show(pn_view, show_map ? "Map" : "Table");
    }

    /**
     * Stored counts are shown multiplied by ten throughout. Example: a stored flow of 500 displays
     * as 5000. Name fields show getStateName's result for code 0 when a pair member is unset.
     */
    public final void setStateFields() {
        tf_natl_img.setText(String.valueOf(migdata.getNatlImmgtn() * 10L));
        tf_to_name.setText(migdata.getStateName(to_state));
        tf_from_name.setText(migdata.getStateName(from_state));
        if (to_state != 0 && from_state != 0)
            tf_st_to_st.setText(String.valueOf((migdata.getStateMigs()
                    [from_state - 1][to_state - 1]) * 10L));
        else
            tf_st_to_st.setText(null);
        if (selected_state == 0) {
            tf_selstname.setText(null);
            tf_selstseats.setText(null);
            tf_basepopl.setText(null);
            tf_curpopl.setText(null);
            tf_rate.setText(null);
            tf_migs.setText(null);
            tf_immgtn.setText(null);
        } else {
            int state = selected_state;
            tf_selstname.setText(migdata.getStateName(state));
            tf_selstseats.setText(String.valueOf((int) seats[state - 1]));
            tf_basepopl.setText(String.valueOf(migdata.getStateBasePop(state) * 10L));
            tf_curpopl.setText(String.valueOf(migdata.getStatePop(state) * 10L));
            // Turns the growth factor into a percent rounded to two places. Example: 1.0125 gives
            // 125, which becomes 1.25. A factor of 0.9975 gives -0.25.
            float percent = Math.round((migdata.getStateRate(state) - 1D) * 10000D) / 100F;
            tf_rate.setText((percent < 0.0001D && percent > -0.0001D) ? "0.0" : String.valueOf(percent));
            tf_migs.setText(String.valueOf(migdata.getStateNetMig(state) * 10L));
            tf_immgtn.setText(String.valueOf(migdata.getStateImmgtn(state) * 10L));
        }
    }

    public final void setTableView() {
        boolean show_table = cm_table.getState();
        cm_map.setState(!show_table);
        cl_view.show(pn_view, show_table ? "Table" : "Map");
    }

    public final void setToFlag() {
        from_flag = false;
        to_flag = true;
    }

    /**
     * Colors the map by each other state's net migration into the selected state and shows it in a
     * modal dialog. It is reached only after the table dialog offered Map, which happens only when
     * a map image exists.
     */
    private final void showMapMigs() {
        mig_flag = false;
        long migs[][] = migdata.getStateMigs();
        // Sized for every state except the selected one, and allocated once.
        if (mig_nfo == null)
            mig_nfo = new StateInfo[migdata.getNumStates() - 1];
        int i = 0;
        for (int j = 1; j <= MigPolData.MAX_FIPS; j++)
            if (migdata.getStateName(j) != null &&
                selected_state != j) {
                mig_nfo[i] = new StateInfo(j, 0L);
                // The key is inflow minus outflow, with flows read as [from-1][to-1] just as
                // setStateFields does. Example: 3000 moving in and 1000 moving out give 2000. A
                // negative key means the selected state loses people to that state.
                mig_nfo[i++].key = migs[j - 1][selected_state
                        - 1] - migs[selected_state - 1][j - 1];
            }
        // After the ascending sort, order gets MAX_FIPS minus i leading -1 entries, then code
        // indexes from the largest net loss to the largest net gain.
        Arrays.sort(mig_nfo);
        int order[] = new int[MigPolData.MAX_FIPS];
        for (int k = 0; k < MigPolData.MAX_FIPS; k++)
            order[k] = (k < MigPolData.MAX_FIPS - i) ? -1 :
                    mig_nfo[k - (MigPolData.MAX_FIPS - i)].fips_code - 1;
        // Map values use the raw stored net, without the times-ten scaling the table applies.
        int values[] = new int[MigPolData.MAX_FIPS];
        for (int l = 0; l < migdata.getNumStates() - 1; l++)
            if (migdata.getStateName(mig_nfo[l].fips_code) != null)
                values[mig_nfo[l].fips_code - 1] = (int) mig_nfo[l].key;
        if (mv_migs == null) {
            mv_migs = new JMapView();
            JColorLegend legend =
                    new JColorLegend(MigMapColorModel.getColorRange(),
                            JColorLegend.LEFT_RIGHT);
            legend.setGradientSize(128);
            mv_migs.setJColorLegend(legend, SwingConstants.SOUTH_EAST);
        }
        // A fresh color model is built each time and told the selected state before mapData runs.
        mig_cmdl = new MigMapColorModel(1);
        mig_cmdl.setState(selected_state);
        mig_cmdl.mapData(order, values, mig_cmdl.getMapRanks(), quin_mdl);
        if (rl_migs == null) {
            rl_migs = new RLImageSource(rl_imgf, mig_cmdl, true);
            mv_migs.getJImageView().setImage(createImage(rl_migs));
        } else
            rl_migs.changeColorModel(mig_cmdl);
        String options[] = {
                "Table", "Done"
        };
        // The dialog is modal, so getValue is read after it closes. It is null when the window is
        // closed, and "Table" switches to the table form.
        JOptionPane pane = new JOptionPane(mv_migs, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.DEFAULT_OPTION, null, options, "Done");
        JDialog dialog = pane.createDialog(this, TITLE_MIG_PANE + migdata.getStateName(selected_state) + " (per year)");
        dialog.pack();
        dialog.show();
        String value = (String) pane.getValue();
        if (value != null && value.equals("Table"))
            showTableMigs();
    }

    /**
     * Does nothing until a state is selected. Otherwise it reopens whichever form mig_flag
     * records.
     */
    public final void showMigrations() {
        if (selected_state != 0)
            if (mig_flag)
                showTableMigs();
            else
                showMapMigs();
    }

    /**
     * Shows a modal information dialog with the shared title.
     */
    private final void showSuccessDialog(String message) {
        JOptionPane pane = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE);
        JDialog dialog = pane.createDialog(this, SUCCESS_DIALOG_TITLE);
        dialog.pack();
        dialog.show();
    }

    /**
     * Lists every other state's net migration into the selected state in two column pairs, inside
     * a modal dialog. The dialog offers a switch to the map when one exists.
     */
    private final void showTableMigs() {
        mig_flag = true;
        long migs[][] =
                migdata.getStateMigs();
        // Rows are the ceiling of the other states over MIG_COLUMNS. Example: 51 states leave 50
        // others, giving 25 rows.
        int rows_per_col = (migdata.getNumStates() - 1 + MIG_COLUMNS - 1) / MIG_COLUMNS;
        String columns[] = new String[MIG_COLUMNS * 2];
        for (int col = 0; col < MIG_COLUMNS; col++) {
            columns[col * 2] = "State";
            columns[(col * 2) + 1] = "Migration";
        }

        Object[][] rows = new Object[rows_per_col][columns.length];
        int fips = 0;
        int entry = 0;
        for (int col = 0; col < MIG_COLUMNS; col++) {
            for (; entry < rows_per_col * (col + 1) && entry < migdata.getNumStates() - 1; entry++) {
                // Walks state codes upward, skipping codes without a name and the selected code.
                // Rows therefore follow code order, and the walk counts on exactly
                // states-minus-one named codes besides the selected one.
                do
                    fips++;
                while (migdata.getStateName(fips) == null || fips == selected_state);
                rows[entry - rows_per_col * col][col * 2] =
                        migdata.getStateName(fips);
                // The net value is shown times ten as a Long. Example: 300 in and 100 out give
                // 2000.
                rows[entry - rows_per_col * col][1 + col * 2] =
                        new Long((migs[fips - 1][selected_state - 1] - migs[selected_state - 1][fips - 1]) * 10L);
            }

        }

        JTable table = new JTable(new MigPolTableModel(this, rows, columns));
        table.setRowMargin(0);
        table.getColumnModel().setColumnMargin(0);
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(false);
        table.setCellSelectionEnabled(false);
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);

        for (int column = 0; column < columns.length; column++)
            table.getColumnModel().getColumn(column).setPreferredWidth
                    ((column & 1) > 0 ? 60 : 115);
        JPanel panel =
                new JPanel(new GridBagLayout());
        GridBagConstraints gridbagconstraints =
                new GridBagConstraints();
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridbagconstraints.weighty = 1.0D;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.fill = GridBagConstraints.BOTH;
        panel.add(table.getTableHeader(), gridbagconstraints);
        panel.add(table, gridbagconstraints);

        String options[];
        // Map is offered only when a map image exists. This is the only path that sets up
        // showMapMigs.
        if (rl_imgf != null)
            options = new String[]
                    {
                        "Map", "Done"
                    };
        else
            options = new String[]
                    {
                        "Done"
                    };
        JOptionPane pane =
                new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE,
                        JOptionPane.DEFAULT_OPTION, null, options, "Done");
        JDialog dialog =
                pane.createDialog(this, TITLE_MIG_PANE + migdata.getStateName(selected_state) + " (per year)");
        dialog.pack();
        dialog.show();
        String value = (String) pane.getValue();
        if (value != null && value.equals("Map"))
            showMapMigs();
    }

    /**
     * Restores the max-heap property from node i down by swapping with the larger child. Example:
     * keys [3, 9, 7] at i=0 pick child 9, swap to [9, 3, 7], and stop at i=1 because 1 is not
     * below 3/2.
     */
    private final void siftDown(StateInfo infos[], int i) {
        for (; i < infos.length / 2 || i >= infos.length; ) {
            int j = 2 * i + 1;
            // The right child is compared only when it exists, that is, when j is below length
            // minus one.
            if (j < infos.length - 1 && infos[j].key < infos[j + 1].key)
                j++;
            if (infos[i].key >= infos[j].key)
                break;
            StateInfo swap = infos[i];
            infos[i] = infos[j];
            infos[j] = swap;
            i = j;
        }

    }

    /**
     * Clears the dirty flag and disables Update. Populations are recomputed and seats
     * reapportioned only when the current period is not 0. In period 0 only the flag and button
     * change.
     */
    public final void updatePeriod() {
        bn_update.setEnabled(false);
        dirty_flag[migdata.getBasePeriod()] = false;
        if (migdata.getCurrPeriod() != 0) {
            migdata.updatePopl();
            calcSeats();
            setStateFields();
        }
    }
}
