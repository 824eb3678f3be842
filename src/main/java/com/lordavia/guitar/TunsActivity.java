/*
 * Shows a guitar chord chart: a left list of root notes, a detail fragment of chord shapes, a
 * fretboard of 120 balls in six columns, and a grid of saved chords. The saved chords are read
 * once in onCreate from the first source that yields text: a file in the external chords
 * directory, one in the chords directory, or a bundled asset. They are split into three
 * index-aligned lists of names, capo arrays and finger arrays, which adding, removing and saving
 * all keep in step. A chord picked in the fragment arrives through SendMessageValue and is drawn
 * by showChordFingering. Choosing the user-defined root switches to an enlarged, tappable
 * fretboard. Leaving by the back button or the back key writes the lists to the external file,
 * then opens ChordActivity.
 */
package com.lordavia.guitar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordavia.ad.AdController;
import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.core.config.CoreConfig;
import com.lordavia.guitar.chord.CheckListener;
import com.lordavia.guitar.chord.ItemHeaderDecoration;
import com.lordavia.guitar.chord.RvListener;
import com.lordavia.guitar.chord.SortAdapter;
import com.lordavia.guitar.chord.SortBean;
import com.lordavia.guitar.chord.SortDetailFragment;
import com.lordavia.guitar.util.StoragePaths;
import com.lordavia.guitar.utils.DensityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the detail fragment's callback target (check and SendMessageValue) and as the
 * saved-chord grid's listener, so taps from all three report back into the state held here.
 */
public class TunsActivity extends BaseActivity
        implements ChordRemoveAdapter.OnRemoveClickListener, CheckListener, SortDetailFragment.CallBackValue {

    private RecyclerView sortList;
    private FrameLayout fragmentContainer;
    /**
     * Root-note row used as the header tag and the checked row; set by a left-list click or by
     * parseRootNote, and kept as it was when a search text names no known root.
     */
    private int currentSortPosition;
    private Context context;
    private LinearLayoutManager sortLayoutManager;
    private SortAdapter sortAdapter;
    private SortDetailFragment detailFragment;
    /**
     * Set by a left-list click; the next selectSortItem call with isFinishInitRecycler false
     * clears it instead of moving the checked row, once.
     */
    private boolean suppressScroll;

    private TextView addChordButton;
    /**
     * Last chord picked in the detail fragment, stored by SendMessageValue; outside edit mode the
     * add button appends it, and does nothing while pendingName is still null.
     */
    private int[] pendingCapo;
    private int[] pendingFingerings;
    private String pendingName;

    /**
     * Ball i sits in column i % 6 and marks fret i / 6 + 1, so 120 balls give twenty frets of six
     * columns; capo arrays list the columns in reverse order.
     */
    private TextView[] ballViews;
    private int[] ballIds;
    private int[] currentCapo;
    private int[] currentFingerings;
    private ImageView noSoundIcon;
    private boolean isMuted;
    private boolean isEditing;
    private LinearLayout tunsButtonBar;
    private ImageView bgImage;
    private GridView chordGrid;
    /**
     * Fret and finger label of the last string drawn by showChordFingering; nothing else reads
     * them.
     */
    int lastFret = 0;
    String lastFingerLabel = null;

    private ChordRemoveAdapter chordAdapter;
    /**
     * Maps column 0..5 to the fret tapped in edit mode, or to -1 when none is marked.
     */
    private Map<Integer, Integer> fretByString = new HashMap<>();
    /**
     * capos, chordNames and fingerings are parallel: index i of each describes the same grid
     * entry, so every add or remove must touch all three.
     */
    private ArrayList<int[]> capos;
    private ArrayList<String> chordNames;
    private ArrayList<int[]> fingerings;
    private ImageButton backButton;
    private ArrayList<Chords> chordsList;
    private SortBean sortBean;
    /**
     * Every second-level name from mysort.json in file order; setupSortList appends to it and
     * searchChord scans it.
     */
    private List<String> sortItemNames = new LinkedList<>();
    private EditText seekEditText;
    private ImageView seekButton;
    private ViewGroup adContainer;
    private AdController adController;
    private Chords chord;
    private TextView mainTitle;
    private TextView pianoLabel;
    /**
     * Raw text of the saved chord list; it stays null until a source is read, which drives the
     * fallback chain in onCreate.
     */
    private String chordsJson;

    private static boolean isFirstRun = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tuns_activity);
        context = this;
        mainTitle = findViewById(R.id.main_title);
        pianoLabel = findViewById(R.id.mypiano);
        // Pro or ad-free users don't see the title and the label.
        if (MyApp.isProVersion() || MyApp.isAdFree()) {
            mainTitle.setVisibility(View.GONE);
            pianoLabel.setVisibility(View.GONE);
        } else {
            mainTitle.setVisibility(View.VISIBLE);
            pianoLabel.setVisibility(View.VISIBLE);
        }

        seekEditText = findViewById(R.id.seek_ed);
        seekButton = findViewById(R.id.seek);
        // Searching first returns the fretboard to the compact, non-editing layout, so a match is
        // shown with the detail fragment visible.
        seekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyCompactLayout();
                searchChord();
            }
        });

        // The key action isn't checked, so both the down and the up event of Enter run the search;
        // returning false lets the field still handle the key.
        seekEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    applyCompactLayout();
                    searchChord();
                }
                return false;
            }
        });
        bgImage = findViewById(R.id.bg_img);
        tunsButtonBar = findViewById(R.id.tuns_btn);

        initViews();

        addChordButton = findViewById(R.id.add_chord);
        pendingCapo = new int[6];
        pendingFingerings = new int[6];
        currentCapo = new int[6];
        currentFingerings = new int[6];
        ballIds = new int[120];
        // Resolves the ids ball1..ball120 by name into ballIds[0..119], so the layout must define
        // all 120.
        for (int i = 1; i < 121; i++) {
            int textViewID = getResources().getIdentifier("ball" + i, "id", getPackageName());
            ballIds[i - 1] = textViewID;
        }

        // Every column starts with no fret marked.
        for (int i = 0; i < 6; i++) {
            fretByString.put(i, -1);
        }

        ballViews = new TextView[120];
        for (int i = 0; i < ballIds.length; i++) {
            ballViews[i] = findViewById(ballIds[i]);
            ballViews[i].setVisibility(View.VISIBLE);
            ballViews[i].setBackground(null);
            final int index = i;
            // Acts only in edit mode. A tap on ball 13 gives column 13 % 6 = 1 and fret 13 / 6 + 1
            // = 3. Every ball of column 1 is cleared, then fret 3 is marked, or unmarked if column
            // 1 already held 3, so a tap leaves at most one ball marked in its column.
            ballViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isEditing) {
                        for (int j = index % 6; j < ballIds.length; j++) {
                            if (j % 6 == index % 6) {
                                ballViews[j].setBackground(null);
                            }
                        }
                        if (fretByString.get(index % 6) != null
                                && fretByString.get(index % 6) == (index / 6 + 1)) {
                            fretByString.put(index % 6, -1);
                            ballViews[index].setBackground(null);
                        } else {
                            ballViews[index].setBackgroundResource(R.drawable.finger_point_img);
                            fretByString.put(index % 6, index / 6 + 1);
                        }
                    }
                }
            });
        }

        noSoundIcon = findViewById(R.id.nosound);
        // Toggles the mute mark, which only the add button reads; taps are ignored outside edit
        // mode.
        noSoundIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEditing) {
                    if (isMuted) {
                        noSoundIcon.setBackground(null);
                        isMuted = false;
                    } else {
                        isMuted = true;
                        noSoundIcon.setBackgroundResource(R.drawable.no_sound_img);
                    }
                }
            }
        });
        chordGrid = findViewById(R.id.selected_chords_list);
        // Sources are tried in order: the external chords directory, the chords directory, then
        // the bundled asset. The first that yields text wins, and it is decoded with the platform
        // default charset.
        File file = StoragePaths.getExternalChordsDir(MyApp.getContext());
        if (file != null) {
            String fileName = file.getAbsolutePath() + File.separator + "default_chords_list.json";
            File mFile = new File(fileName);
            if (mFile.exists() && mFile.isFile()) {
                try (FileInputStream fis = new FileInputStream(fileName)) {
                    byte[] buffer = new byte[1024];
                    // The bytes are decoded once, so a character split between two reads stays whole.
                    ByteArrayOutputStream sb = new ByteArrayOutputStream();
                    int count = 0;
                    while ((count = fis.read(buffer)) > 0) {
                        sb.write(buffer, 0, count);
                    }
                    chordsJson = new String(sb.toByteArray());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached when the first directory is unavailable or holds no file, or when its read
        // failed before chordsJson was set.
        if (chordsJson == null) {
            File chordsDir = StoragePaths.getChordsDir(MyApp.getContext());
            if (chordsDir != null) {
                String fileName = chordsDir.getAbsolutePath() + File.separator + "default_chords_list.json";
                File mFile = new File(fileName);
                if (mFile.exists() && mFile.isFile()) {
                    try (FileInputStream fis = new FileInputStream(fileName)) {
                        byte[] buffer = new byte[1024];
                        ByteArrayOutputStream sb = new ByteArrayOutputStream();
                        int count = 0;
                        while ((count = fis.read(buffer)) > 0) {
                            sb.write(buffer, 0, count);
                        }
                        chordsJson = new String(sb.toByteArray());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (chordsJson == null) {
            chordsJson = readAsset("default_chords_list.json");
        }

        Gson gson = new Gson();
        List<Chords> chordsJsonList = gson.fromJson(chordsJson, new TypeToken<List<Chords>>() {
        }.getType());
        // An empty file or a failed asset read parses to null: no chords then.
        if (chordsJsonList == null) {
            chordsJsonList = new ArrayList<>();
        }

        chordsList = new ArrayList<>();
        capos = new ArrayList<>();
        fingerings = new ArrayList<>();
        for (Chords chords : chordsJsonList) {
            chordsList.add(chords);
        }
        chordNames = new ArrayList<>();
        // Splits each chord into the three parallel lists; the grid adapter shows only the names.
        for (int i = 0; i < chordsList.size(); i++) {
            capos.add(chordsList.get(i).getCapo());
            fingerings.add(chordsList.get(i).getFingers());
            chordNames.add(chordsList.get(i).getName());
            Log.e("test", "aCapoX" + Arrays.toString(capos.get(i)));
        }
        // Passing this routes both name taps and remove taps from the grid to onRemoveClick.
        chordAdapter = new ChordRemoveAdapter(TunsActivity.this, chordNames, this);
        chordGrid.setAdapter(chordAdapter);

        // In edit mode this appends the fretboard shape under the user-defined name; otherwise it
        // appends the last chord picked in the detail fragment, if any. Either way the grid is
        // refreshed and scrolled to its end.
        addChordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEditing) {
                    chordNames.add(TunsActivity.this.getString(R.string.user_defined));
                    int[] pendingCapo = new int[6];
                    // Columns are reversed into the capo array: a fret marked in column 0 lands in
                    // pendingCapo[5], and column 5 lands in pendingCapo[0]. An unmarked column
                    // stores -1, the value showChordFingering draws as the no-sound icon.
                    for (int i = 5; i > -1; i--) {
                        pendingCapo[5 - i] = fretByString.get(i);
                    }
                    // Muting overrides entry 5, which is column 0.
                    if (isMuted) {
                        pendingCapo[5] = -1;
                    }
                    capos.add(pendingCapo);
                    // A chord set on the fretboard has no finger numbers of its own, so it gets
                    // zeros, not those of a chord picked earlier in the detail list.
                    fingerings.add(new int[6]);
                    Toast.makeText(context, R.string.add_succeed, Toast.LENGTH_SHORT).show();
                } else {
                    // Appends the field arrays themselves, so adding again without a new pick puts
                    // the same array objects into two entries.
                    if (pendingName != null) {
                        chordNames.add(pendingName);
                        capos.add(pendingCapo);
                        fingerings.add(pendingFingerings);
                        Toast.makeText(context, R.string.add_succeed, Toast.LENGTH_SHORT).show();
                    }
                }
                chordAdapter.notifyDataSetChanged();
                chordGrid.smoothScrollToPositionFromTop(chordAdapter.getCount(), 100);
            }
        });
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Writes to the directory read first in onCreate, so the next load finds these
                    // edits ahead of the other sources.
                    String fileName = StoragePaths.getExternalChordsDir(MyApp.getContext()) + File.separator + "default_chords_list.json";

                    List<Chords> chordsList = new ArrayList<>();
                    // Zips the parallel lists back into Chords in grid order.
                    for (int i = 0; i < capos.size(); i++) {
                        Chords chord = new Chords(capos.get(i), fingerings.get(i), chordNames.get(i));
                        chordsList.add(chord);
                    }
                    String jsonStr = JSON.toJSONString(chordsList, true);
                    Log.e("test", "json" + fileName);
                    FileOutputStream fos = new FileOutputStream(fileName);
                    fos.write(jsonStr.getBytes());
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // A failed save only shows a toast; the screen still switches to ChordActivity
                    // below.
                    Toast.makeText(context, R.string.save_failed, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.save_failed, Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent(TunsActivity.this, ChordActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initViews() {
        adContainer = findViewById(R.id.lvAd);
        fragmentContainer = findViewById(R.id.lin_fragment);
        loadBanner();
    }

    /**
     * The banner is shown only when the main_banner strategy exists and says to show. Otherwise
     * the container is hidden and adController stays null, which the lifecycle methods check
     * before use.
     */
    private void loadBanner() {
        ViewGroup adContainer = findViewById(R.id.lvAd);
        AdStrategy bannerStrategy = AdManager.getInstance().getStrategy("main_banner");
        if (bannerStrategy == null || !bannerStrategy.isShow()) {
            adContainer.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.VISIBLE);
            adController = AdFactory.create(bannerStrategy);
            adController.setConfig(CoreConfig.getInstance().getAdConfig());
            adController.attachTo(adContainer);
        }
    }

    /**
     * Mirrors the back button: it saves the lists and opens ChordActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Only the first event of a held key saves and leaves; repeats fall through to the
            // default handling.
            if (event.getRepeatCount() == 0) {
                try {
                    String fileName = StoragePaths.getExternalChordsDir(MyApp.getContext()) + File.separator + "default_chords_list.json";

                    List<Chords> chordsList = new ArrayList<>();
                    for (int i = 0; i < capos.size(); i++) {
                        Chords chord = new Chords(capos.get(i), fingerings.get(i), chordNames.get(i));
                        chordsList.add(chord);
                    }
                    String jsonStr = JSON.toJSONString(chordsList, true);
                    Log.e("test", "json" + fileName);
                    FileOutputStream fos = new FileOutputStream(fileName);
                    fos.write(jsonStr.getBytes());
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.save_failed, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.save_failed, Toast.LENGTH_SHORT).show();
                }
                startActivity(new Intent(TunsActivity.this, ChordActivity.class));
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The left list and its data are rebuilt on every resume, because setupSortRecycler and
     * setupSortList run here rather than in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setupSortRecycler();
        setupSortList();
        if (adController != null) {
            adController.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adController != null) {
            adController.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adController != null) {
            adController.destroy();
        }
    }

    /**
     * First-level names fill the left list, and second-level names are appended to sortItemNames.
     * The last first-level name is replaced by the localized user-defined label. A click in the
     * list acts only once the detail fragment exists.
     */
    private void setupSortList() {
        String data = readAsset("mysort.json");
        sortBean = new Gson().fromJson(data, SortBean.class);
        List<SortBean.CategoryOneArrayBean> categoryOneArray = sortBean.getCategoryOneArray();
        List<String> name = new ArrayList<>();
        for (int i = 0; i < categoryOneArray.size(); i++) {
            name.add(categoryOneArray.get(i).getName());
            if (categoryOneArray.get(i).getCategoryTwoArray() != null) {
                for (int k = 0; k < categoryOneArray.get(i).getCategoryTwoArray().size(); k++) {
                    sortItemNames.add(categoryOneArray.get(i).getCategoryTwoArray().get(k).getName());
                }
            }
        }
        name.remove(name.size() - 1);
        name.add(getString(R.string.user_defined));
        sortAdapter = new SortAdapter(context, name, new RvListener() {
            @Override
            public void onItemClick(int groupPosition, int childPosition) {
                if (detailFragment != null) {
                    suppressScroll = true;
                    currentSortPosition = childPosition;
                    selectSortItem(childPosition, true);
                }
            }
        });
        sortList.setAdapter(sortAdapter);
    }

    /**
     * Sizes the buffer from available() and reads once; an IOException is logged and turns into an
     * empty string.
     */
    private String readAsset(String fileName) {
        try {
            InputStream is = getAssets().open(fileName);
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            return new String(buffer);
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e("fuck", ex.getMessage());
            return "";
        }
    }

    /**
     * Hands the fragment the full category list under the key right and registers this activity as
     * its listener. commitAllowingStateLoss lets the add go through even after the state has been
     * saved.
     */
    public void addDetailFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        detailFragment = new SortDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("right", sortBean.getCategoryOneArray());
        detailFragment.setArguments(bundle);
        detailFragment.setListener(this);
        ft.add(R.id.lin_fragment, detailFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onResumeFragments() {
        // Added once: a later resume keeps the fragment that is already there.
        if (detailFragment == null) {
            addDetailFragment();
        }
        super.onResumeFragments();
    }

    /**
     * The left-list click passes true, so the detail list is moved as well; a call through check()
     * with false only updates the left list.
     */
    private void selectSortItem(int position, boolean isFinishInitRecycler) {
        // position 12 is the user-defined entry, which opens the editable fretboard
        if (position == 12) {
            // Entering edit mode clears the mute mark and hides the detail fragment;
            // applyEditLayout also wipes every ball, so the board starts empty.
            noSoundIcon.setBackground(null);
            isMuted = false;
            applyEditLayout();
            fragmentContainer.setVisibility(View.GONE);
            isEditing = true;
        } else {
            // Any other row leaves edit mode.
            applyCompactLayout();
        }
        Log.d("p-------->", String.valueOf(position));
        int currentGroupPosition = 0;
        if (isFinishInitRecycler) {
            sortAdapter.setCheckedPosition(position);
            // The detail index adds the child counts of every earlier group to position itself.
            // With earlier groups of 5 and 3 children, position 2 gives 5 + 3 + 2 = 10.
            for (int i = 0; i < position; i++) {
                currentGroupPosition += sortBean.getCategoryOneArray()
                        .get(i)
                        .getCategoryTwoArray()
                        .size();
            }
            detailFragment.setData(currentGroupPosition + position);
            // The header tag uses currentSortPosition, which the left-list click sets to this same
            // position just before the call.
            ItemHeaderDecoration.setCurrentTag(String.valueOf(currentSortPosition));
        } else {
            // A pending left-list click consumes suppressScroll here, leaving the checked row as
            // the click set it.
            if (suppressScroll) {
                suppressScroll = false;
            } else {
                sortAdapter.setCheckedPosition(position);
            }
            ItemHeaderDecoration.setCurrentTag(String.valueOf(position));
        }
        scrollToSortItem(position);
    }

    /**
     * Only a row currently laid out can be scrolled to; an off-screen row gives a null child, and
     * nothing moves. Otherwise the list scrolls by the row's top minus half the list height: a row
     * at 600 px in an 800 px list scrolls 200 px, which brings its top to the middle.
     */
    private void scrollToSortItem(int position) {
        int childIndex = position - sortLayoutManager.findFirstVisibleItemPosition();
        View view = sortList.getChildAt(childIndex);
        if (view != null) {
            int offset = view.getTop() - sortList.getHeight() / 2;
            sortList.smoothScrollBy(0, offset);
        }
    }

    private void setupSortRecycler() {
        sortList = (RecyclerView) findViewById(R.id.rv_sort);
        // A fresh layout manager replaces the old one on each call.
        sortLayoutManager = new LinearLayoutManager(context);
        sortList.setLayoutManager(sortLayoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        // onResume runs this again: the divider is added only the first time.
        if (sortList.getItemDecorationCount() == 0) {
            sortList.addItemDecoration(decoration);
        }
    }

    @Override
    public void check(int position, boolean isFinishInitRecycler) {
        selectSortItem(position, isFinishInitRecycler);
    }

    /**
     * Keeps the picked chord for the add button and draws it at once.
     */
    @Override
    public void SendMessageValue(int[] mCapo, int[] mFingerings, String name) {
        pendingCapo = mCapo;
        pendingFingerings = mFingerings;
        pendingName = name;
        showChordFingering(mCapo, mFingerings);
    }

    /**
     * Every ball and the no-sound icon are cleared first, so only the strings with a non-zero capo
     * entry show afterwards. 0 means open and draws nothing, and -1 shows the no-sound icon.
     */
    public void showChordFingering(int[] capo, int[] fingerings) {
        noSoundIcon.setBackground(null);
        // Each ball is given the point drawable but hidden, so drawing a chord only has to make
        // its own balls visible.
        for (int i = 0; i < 120; i++) {
            ballViews[i].setBackgroundResource(R.drawable.finger_point_img);
            ballViews[i].setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < 6; i++) {
            if (capo[i] != 0) {
                if (capo[i] == -1) {
                    noSoundIcon.setBackgroundResource(R.drawable.no_sound_img);
                } else {
                    lastFret = capo[i];
                    lastFingerLabel = "" + fingerings[i];
                    // balls are laid out six per fret, strings in reverse order
                    int index = (6 - i) + (lastFret - 1) * 6 - 1;
                    // Example: entry 0 at fret 3 gives 6 + 2 * 6 - 1 = 17, ball 17 in column 5;
                    // entry 5 at fret 1 gives ball 0. The finger number is shown as the ball's
                    // text.
                    ballViews[index].setVisibility(View.VISIBLE);
                    ballViews[index].setBackgroundResource(R.drawable.finger_point_img);
                    ballViews[index].setText(lastFingerLabel);
                }
            }
        }
    }

    @Override
    public void onRemoveClick(View view, int position) {
        // A name tap redraws that chord; the remove button drops the entry at position from all
        // three lists together, so they stay aligned.
        switch (view.getId()) {
            case R.id.chords_name_textview:
                currentCapo = capos.get(position);
                currentFingerings = fingerings.get(position);
                showChordFingering(currentCapo, currentFingerings);
                break;
            case R.id.remove_chords_bt:
                chordNames.remove(position);
                capos.remove(position);
                fingerings.remove(position);
                chordAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void parseRootNote(String rootName) {
        // Maps a root note to its left-list position, A = 0 through G# = 11, with 12 kept for the
        // user-defined entry. A second character '#' selects the sharp roots; otherwise the first
        // letter alone names the root.
        if (rootName.length() > 1 && rootName.charAt(1) == '#') {
            // Names outside these, such as B# or H, leave currentSortPosition unchanged.
            if (rootName.substring(0, 2).toUpperCase().equals("A#")) {
                currentSortPosition = 1;
            } else if (rootName.substring(0, 2).toUpperCase().equals("C#")) {
                currentSortPosition = 4;
            } else if (rootName.substring(0, 2).toUpperCase().equals("D#")) {
                currentSortPosition = 6;
            } else if (rootName.substring(0, 2).toUpperCase().equals("F#")) {
                currentSortPosition = 9;
            } else if (rootName.substring(0, 2).toUpperCase().equals("G#")) {
                currentSortPosition = 11;
            }
        } else {
            if (rootName.substring(0, 1).toUpperCase().equals("A")) {
                currentSortPosition = 0;
            } else if (rootName.substring(0, 1).toUpperCase().equals("B")) {
                currentSortPosition = 2;
            } else if (rootName.substring(0, 1).toUpperCase().equals("C")) {
                currentSortPosition = 3;
            } else if (rootName.substring(0, 1).toUpperCase().equals("D")) {
                currentSortPosition = 5;
            } else if (rootName.substring(0, 1).toUpperCase().equals("E")) {
                currentSortPosition = 7;
            } else if (rootName.substring(0, 1).toUpperCase().equals("F")) {
                currentSortPosition = 8;
            } else if (rootName.substring(0, 1).toUpperCase().equals("G")) {
                currentSortPosition = 10;
            }
        }
    }

    /**
     * Removes tabs, line breaks and all other whitespace, and null gives an empty string; for
     * example " C m7 " becomes "Cm7".
     */
    private String stripWhitespace(String str) {
        String dest = "";
        if (str != null) {
            Pattern pattern = Pattern.compile("\t|\r|\n|\\s*");
            Matcher matcher = pattern.matcher(str);
            dest = matcher.replaceAll("");
        }
        return dest;
    }

    /**
     * Compares the text, stripped and upper-cased, with each second-level name upper-cased. The
     * first match selects its root row and moves the detail list to currentSortPosition + i, where
     * i already counts the children of earlier groups. With no match nothing changes.
     */
    private void searchChord() {
        for (int i = 0; i < sortItemNames.size(); i++) {
            if (stripWhitespace(seekEditText.getText().toString().toUpperCase()).equals(sortItemNames.get(i).toUpperCase())) {
                parseRootNote(stripWhitespace(seekEditText.getText().toString()));
                sortAdapter.setCheckedPosition(currentSortPosition);
                detailFragment.setData(currentSortPosition + i);
                ItemHeaderDecoration.setCurrentTag(String.valueOf(currentSortPosition));
                break;
            }
        }
    }

    /**
     * Builds the enlarged, tappable board for edit mode: balls grow to 32 dp with 10 dp gaps and
     * are cleared and made visible. The first ball of each six-wide row keeps its own left margin.
     * It sets neither isEditing nor the fragment's visibility; selectSortItem does both.
     */
    private void applyEditLayout() {
        RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) bgImage.getLayoutParams();
        par.width = DensityUtils.dpToPx(this, 220);
        par.leftMargin = DensityUtils.dpToPx(this, 20);
        bgImage.setLayoutParams(par);

        par = (RelativeLayout.LayoutParams) tunsButtonBar.getLayoutParams();
        par.width = DensityUtils.dpToPx(this, 240);
        tunsButtonBar.setLayoutParams(par);

        par = (RelativeLayout.LayoutParams) noSoundIcon.getLayoutParams();
        par.width = DensityUtils.dpToPx(this, 32);
        par.height = DensityUtils.dpToPx(this, 32);
        par.topMargin = DensityUtils.dpToPx(this, 20);
        noSoundIcon.setLayoutParams(par);
        LinearLayout.LayoutParams lp;
        for (int i = 0; i < 120; i++) {
            ballViews[i].setBackground(null);
            ballViews[i].setText("");
            ballViews[i].setVisibility(View.VISIBLE);
            lp = (LinearLayout.LayoutParams) ballViews[i].getLayoutParams();
            lp.width = DensityUtils.dpToPx(this, 32);
            lp.height = DensityUtils.dpToPx(this, 32);
            if (i % 6 != 0) {
                lp.leftMargin = DensityUtils.dpToPx(this, 10);
            }
            ballViews[i].setLayoutParams(lp);
        }
    }

    /**
     * Builds the compact board for viewing: sizes shrink to 18 dp with 5 dp gaps, while ball
     * visibility and drawings are left as they are. It then shows the detail fragment again and
     * ends edit mode.
     */
    private void applyCompactLayout() {
        RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) bgImage.getLayoutParams();
        par.width = DensityUtils.dpToPx(this, 120);
        par.leftMargin = DensityUtils.dpToPx(this, 15);
        bgImage.setLayoutParams(par);

        par = (RelativeLayout.LayoutParams) tunsButtonBar.getLayoutParams();
        par.width = DensityUtils.dpToPx(this, 138);
        tunsButtonBar.setLayoutParams(par);

        par = (RelativeLayout.LayoutParams) noSoundIcon.getLayoutParams();
        par.width = DensityUtils.dpToPx(this, 18);
        par.height = DensityUtils.dpToPx(this, 18);
        par.topMargin = DensityUtils.dpToPx(this, 33);
        noSoundIcon.setLayoutParams(par);

        LinearLayout.LayoutParams lp;
        for (int i = 0; i < 120; i++) {

            lp = (LinearLayout.LayoutParams) ballViews[i].getLayoutParams();
            lp.width = DensityUtils.dpToPx(this, 18);
            lp.height = DensityUtils.dpToPx(this, 18);
            if (i % 6 != 0) {
                lp.leftMargin = DensityUtils.dpToPx(this, 5);
            }
            ballViews[i].setLayoutParams(lp);
        }
        fragmentContainer.setVisibility(View.VISIBLE);
        isEditing = false;
    }

    @Override
    protected void onAppReturnedToForeground() {
        super.onAppReturnedToForeground();
        showResumeSplash();
    }

    public void showResumeSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        startActivity(intent);
    }
}
