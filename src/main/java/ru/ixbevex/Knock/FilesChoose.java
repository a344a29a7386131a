/*
 * Lets the user browse storage folders in a grid or list and, depending on which static mode flag
 * the caller set, either returns a tapped file or folder or opens the file. Taps arrive through
 * the adapter's click listener. A folder is entered through FileManager. A file is decoded as a QR
 * code into ContactActivity.ScanObject, passed to a new ChatActivity, returned as a backup path,
 * or opened in another app. Each navigation step re-reads the list with updateFileList, which
 * sorts by the sortFiles setting, and rewrites the path label relative to the base folder stored
 * in str_dir by onCreate. initFileManager creates FileManager at once on Android 13 and later, and
 * otherwise only once read permission is held, so the handlers check it for null.
 */
package ru.ixbevex.Knock;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.ixbevex.MyKnock;

/**
 * The mode flags, TitleFileChoose and currDir are static, so a caller sets them before starting
 * the activity, and they keep their values across instances until changed.
 */
public class FilesChoose extends AppCompatActivity {
    private static final String LOG_TAG = "MyLogs [FilesChoose]";
    /**
     * Request code for the storage permission; onRequestPermissionsResult matches results against
     * it.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Matched in onRequestPermissionsResult, where a denied camera permission shows a toast and
     * closes the screen.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 200;

    /**
     * Read once in onCreate for the action bar title, so setting it later does not retitle a
     * screen already shown.
     */
    public static String TitleFileChoose;

    public static String getTitleFileChoose() {
        return TitleFileChoose;
    }
    public static void setTitleFileChoose(String titleFileChoose) {
        TitleFileChoose = titleFileChoose;
    }

    /**
     * Null until initFileManager creates it; the button and menu handlers return or skip their
     * work while it is null.
     */
    private FileManager fileManager;
    private MenuItem mViewTypeFile;
    private GridLayoutManager layoutManager;
    RecyclerView recyclerView;
    private FilesItemListAdapter mFilesItemListAdapter;

    /**
     * Mode flags read in onFileClick, updateFileList and onCreate. QrCodeTrue also limits the
     * listing to images through getFilesImage. PikDirTrue shows the folder pick button and makes
     * file taps do nothing. When all four are false, a tapped file is opened in an outside app. If
     * more than one flag is true, each matching branch in onFileClick runs in turn.
     */
    static boolean QrCodeTrue = false;
    static boolean ChatSentTrue = false;
    static boolean BackUpTrue = false;
    static boolean PikDirTrue = false;

    /**
     * Sort key for updateFileList: "date" gives newest first and "name" gives String order by
     * name; any other value leaves FileManager's order unchanged.
     */
    String sortFiles = "date";
    /**
     * Absolute path of the base folder, set in onCreate before any label is built; its length is
     * cut from the front of every displayed path.
     */
    private String str_dir ="";

    /**
     * Grid column count, toggled between 2 and 1 by the view menu item and also handed to the
     * adapter as ViewType.
     */
    public int CountColumn = 2;
    /**
     * Screen width in pixels, used to size items: width/2 - 20 with two columns and width - 10
     * with one. A 1080-pixel screen gives 520 and 1070.
     */
    int widthDisplay = 0;
    /**
     * Counts back-button taps inside the 150 ms window; the delayed task reads it and then resets
     * it to 0.
     */
    int backClickCount = 0;

    TextView currentDirLabel;
    FloatingActionButton buttonBackFolder;
    FloatingActionButton buttonAppDir;
    FloatingActionButton buttonSdCardDir;
    FloatingActionButton buttonDirPik;

    /**
     * Starting folder for FileManager; an empty string passes null instead, so FileManager chooses
     * its own start.
     */
    static String currDir = "";

    //обработка выбора файлов
    private final FilesItemListAdapter.OnFileClickListener onFileClickListener = new FilesItemListAdapter.OnFileClickListener() {
        // Runs for every tapped item. A folder is entered and the list refreshed, a file is
        // handled by whichever mode flags are set, and the path label is rewritten at the end in
        // every case.
        @Override
        public void onFileClick(File file) {
            String current_dir = null;

            // The mode branches below all test file.isFile(), so a folder tap only navigates.
            if (file.isDirectory()) {
                fileManager.navigateTo(file);
                updateFileList();
            }

            Log.d(LOG_TAG, "[FilesItemListAdapter] путь [" + fileManager.currentDir.getAbsolutePath() + "]");

            //если тыкнули на QR Code то посылаем обратно результат распознавания QR Code
            if (QrCodeTrue && file.isFile()) {
                // The decoded text goes back through the static ContactActivity.ScanObject rather
                // than an activity result, and the screen then closes.
                QrCodeReadFile qrImage = new QrCodeReadFile();
                String res = qrImage.QrResult(file.getAbsolutePath());
                Log.d(LOG_TAG, "[OnFileClickListener] result = [" + res + "]");

                ContactActivity.ScanObject = res;

                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }

            //если тыкнули на клавишу выбора файла для посылки в Чате, то сразу посылаем его
            if (ChatSentTrue && file.isFile()) {
                // Starts ChatActivity anew with the path in the "PathFile" extra instead of
                // returning a result to the caller.
                Intent intentChat = new Intent(MyKnock.getAppContext(), ChatActivity.class);
                intentChat.putExtra("PathFile", file.getAbsolutePath());
                startActivity(intentChat);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }

            //если тыкнули на клавишу выбора файла для BackUp, то назад в Settings с путем к файлу
            if (BackUpTrue && file.isFile()) {
                // This intent only carries the "PathFileBackUp" extra back through setResult; it
                // is not used to start SettingsActivity.
                Intent intentSett = new Intent(MyKnock.getAppContext(), SettingsActivity.class);
                intentSett.putExtra("PathFileBackUp", file.getAbsolutePath());
                setResult(RESULT_OK, intentSett);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }

            //если зашли в обычный режим выбора и тыкнули на файл, то откроем его внешним приложением
            if (!QrCodeTrue && !ChatSentTrue && !BackUpTrue && !PikDirTrue && file.isFile()) {
                Intent intentChat = new Intent(MyKnock.getAppContext(), ChatActivity.class);
                intentChat.putExtra("PathFile", file.getAbsolutePath());

                // Takes the text after the last dot, and keeps "*" when the only dot is at index 0
                // or there is none. For "/storage/emulated/0/a.pdf" the extension is "pdf".
                String ext = "*";
                int dotposition = file.getAbsolutePath().lastIndexOf(".");
                if (dotposition > 0) {
                    ext = file.getPath().substring(dotposition+1, file.getAbsolutePath().length());
                }

                Log.d(LOG_TAG, "[OnFileClickListener] ext [" + ext + "]");

                // Null when the extension is unknown or "*".
                String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

                Intent openIntent = new Intent();
                openIntent.setAction(Intent.ACTION_VIEW);

                // Wraps the file in a content uri from the app's FileProvider, whose authority is
                // the package name plus ".provider"; the grant flags let the receiving app read
                // it.
                Uri uri  = FileProvider.getUriForFile(MyKnock.getAppContext(), MyKnock.getAppContext().getPackageName() + ".provider", file);
                openIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                openIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


                Log.d(LOG_TAG, "[OnFileClickListener] mimetype [" + mimetype + "] path [" + Uri.parse(file.getAbsolutePath()) + "]");

                // The viewer is looked up by the file's uri and type, so they are set first.
                openIntent.setDataAndType(uri, mimetype);
                // The viewer is resolved before starting, so a missing handler does not throw in
                // this branch.
                if (openIntent.resolveActivity(MyKnock.getAppContext().getPackageManager()) != null ) {
                    openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
                    // added.
                    MyKnock.getAppContext().startActivity(openIntent);

                    Log.d(LOG_TAG, "[OnFileClickListener] mimetype [" + mimetype + "]");
                }
                else {
                    // No viewer for the type: the file is offered to an image viewer, through the
                    // same content uri, and nothing opens when there is none.
                    openIntent.setDataAndType(uri, "image/*");
                    openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Log.d(LOG_TAG, "[OnFileClickListener] mimetype [" + mimetype + "]");

                    try {
                        MyKnock.getAppContext().startActivity(openIntent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(LOG_TAG, "[OnFileClickListener] нет приложения для файла [" + file.getAbsolutePath() + "]");
                    }
                }

                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }

            if (fileManager.currentDir != null) {
                current_dir = fileManager.currentDir.getAbsolutePath();
                // The label shows the path relative to the base folder chosen in onCreate. With
                // base "/storage/emulated/0" and current ".../0/Download/Pics", the label reads
                // "PHONE/Download/Pics". This relies on the current path starting with the base path.
                current_dir = current_dir.substring(str_dir.length(), current_dir.length());

                currentDirLabel.setText("PHONE" + current_dir);
            }
        }
    };

    /**
     * Sets the base path, action bar, grid and adapter, and only then calls initFileManager.
     * str_dir must be set before any label is built, and the adapter must exist before
     * initFileManager calls updateFileList.
     */
    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files_choose);

        String current_dir = null;

        //получаем действительный путь к корню хранилища на смартфоне
        File dir;
        // The base is the external storage root (FileManager's top) when external storage is
        // mounted, and the app data folder otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir =  Environment.getExternalStorageDirectory();
        } else {
            dir = ContextCompat.getDataDir(MyKnock.getAppContext());
        }
        str_dir = dir.getAbsolutePath();


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(TitleFileChoose);

        recyclerView = findViewById(R.id.filesListView);
        layoutManager = new GridLayoutManager(this, CountColumn);
        recyclerView.setLayoutManager(layoutManager);

        // Read once here and used in item sizing for both the initial layout and the view toggle.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        widthDisplay = size.x;

        mFilesItemListAdapter = new FilesItemListAdapter();
        mFilesItemListAdapter.width = widthDisplay/2 - 20;
        mFilesItemListAdapter.ViewType = CountColumn;
        recyclerView.setAdapter(mFilesItemListAdapter);

        // After a grant arrives later through onRequestPermissionsResult, only the list is filled.
        // The label keeps its layout text until the next navigation.
        initFileManager();

        //зададим местонахождение текущей папки
        currentDirLabel = findViewById(R.id.txtCurrentFolder);
        //кнопка возврата по каталогам
        buttonBackFolder = findViewById(R.id.buttonBackFolder);
        if (fileManager != null && fileManager.currentDir != null) {
            current_dir = fileManager.currentDir.getAbsolutePath();
            current_dir = current_dir.substring(str_dir.length(), current_dir.length());

            currentDirLabel.setText("PHONE" + current_dir);

            updateFileList();
        }

        //кнопка текущий каталог SDCard
        buttonSdCardDir = findViewById(R.id.butSdDir);
        //кнопка текущий каталог приложения
        buttonAppDir = findViewById(R.id.butAppDir);
        //кнопка выбрать каталог
        buttonDirPik = findViewById(R.id.butDirPik);
        // Visible only in folder-pick mode; its click handler checks PikDirTrue again.
        if (PikDirTrue) buttonDirPik.setVisibility(View.VISIBLE);
        else  buttonDirPik.setVisibility(View.INVISIBLE);

        //дейтсвие выбрать текущий каталог
        buttonDirPik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the folder being viewed in the "PathDirBackUp" extra; a tap while
                // fileManager is null does nothing.
                if (PikDirTrue && fileManager != null && fileManager.currentDir.isDirectory()) {
                    Intent intentSett = new Intent(MyKnock.getAppContext(), SettingsActivity.class);
                    intentSett.putExtra("PathDirBackUp", fileManager.currentDir.getAbsolutePath());
                    setResult(RESULT_OK, intentSett);
                    finish();
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
            }
        });

        //дейтсвие текущий каталог SDCard
        buttonSdCardDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String current_dir;
                if (fileManager == null) return; // no storage permission yet

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    current_dir = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
                else {
                    current_dir = Environment.getExternalStorageDirectory().getAbsolutePath();
                }

                // Jumps to the external storage root. When the base is that same root, the label
                // reads just "PHONE".
                fileManager.navigateTo(new File(current_dir));
                current_dir = current_dir.substring(str_dir.length(), current_dir.length());

                currentDirLabel.setText("PHONE" + current_dir);

                updateFileList();
            }
        });

        //дейтсвие текущий каталог приложения
        buttonAppDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String current_dir;
                if (fileManager == null) return; // no storage permission yet

                // The label cut assumes this path lies under str_dir. With base
                // "/storage/emulated/0" and "/storage/emulated/0/X", the label reads "PHONE/X".
                current_dir = ProvideBase.PathStorageMain;

                fileManager.navigateTo(new File(ProvideBase.PathStorageMain));
                current_dir = current_dir.substring(str_dir.length(), current_dir.length());

                currentDirLabel.setText("PHONE" + current_dir);

                updateFileList();
            }
        });

        //дейтсвие возврат по каталогам назад и разделим по времени одиночное и двойное нажатие
        buttonBackFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap increments the count and posts its own task for 150 ms later. With one
                // tap, the task goes up one folder or leaves at the top. With two taps inside the
                // window, the first task sees 2 and leaves, then resets the count to 0, so the
                // second task does nothing.
                backClickCount++;

                Handler handler = new Handler();

                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        if (backClickCount == 1) {
                            /**одиночное нажатие возврат на 1 каталог**/
                            if (fileManager != null && fileManager.navigateUp()) {
                                updateFileList();

                                if (fileManager.currentDir != null) {
                                    String current_dir = fileManager.currentDir.getAbsolutePath();
                                    current_dir = current_dir.substring(str_dir.length(), current_dir.length());

                                    currentDirLabel.setText("PHONE" + current_dir);
                                }
                            } else {
                                // A false navigateUp, or no FileManager, is treated as the top, so
                                // the screen closes.
                                onBackPressed();
                                finish();
                                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                            }
                        }

                        if (backClickCount == 2) {
                            /**двойное нажатие выход**/
                            onBackPressed();
                            finish();
                            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                        }

                        backClickCount = 0;
                    }
                }, 150);
            }
        });
    }

    //получаем по приложению список файлов в директории
    private void updateFileList() {
        // Needs a non-null fileManager. The returned list is sorted in place, so it must be
        // modifiable, or Collections.sort throws.
        List<File> files;

        if (QrCodeTrue) {
            files = fileManager.getFilesImage(); //только для QR
        }
        else {
            files = fileManager.getFiles();     //все файлы
        }

        //сортировка по дате
        if (sortFiles.equals("date")) {
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // The arguments are swapped so larger lastModified values come first, e.g.
                    // 2000 before 1000; Long.compare avoids the overflow that subtracting the
                    // values could cause.
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }
            });
        }

        //сортировка по имени
        if (sortFiles.equals("name")) {
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    String fileName1 = o1.getName();
                    String fileName2 = o2.getName();
                    
                    // Case-sensitive order: "Zeta" sorts before "alpha" because uppercase letters
                    // have lower char values.
                    return fileName1.compareTo(fileName2);
                }
            });
        }

        // The adapter receives the whole new list and is told that everything changed, so every
        // visible item is rebound.
        mFilesItemListAdapter.setFiles(files);
        mFilesItemListAdapter.notifyDataSetChanged();
    }

    //получаем доступ к хранилищу и кидаем в файл менеджер
    private void initFileManager() {

        // On older versions, a missing permission starts the request, and
        // onRequestPermissionsResult calls back into this method on a grant. Both paths fill the
        // list right after creating FileManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            /** начиная с Android 13 разрешение на чтение хранилища не запрашиваем **/
            if (!currDir.equals("")) {
                fileManager = new FileManager(this, new File(currDir));
            }
            else {
                fileManager = new FileManager(this, null);
            }

            updateFileList();
        }
        else {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (!currDir.equals("")) {
                    fileManager = new FileManager(this, new File(currDir));
                }
                else {
                    fileManager = new FileManager(this, null);
                }

                updateFileList();
            } else {
                requestPermissions();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // On grant the setup runs again. On denial the request is repeated while the system
            // still shows it; after "don't ask again", or a cancelled request (no results), the
            // screen stays empty instead of asking in a loop.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(LOG_TAG, "Permission granted!");
                initFileManager();
            } else {
                Log.d(LOG_TAG, "Permission denied");
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE))
                    requestPermissions();
            }
        }

        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Any result other than denied counts as granted; a denial shows a long toast and
            // closes the screen.
            boolean cameraPermission = grantResults[0] != PackageManager.PERMISSION_DENIED;

            if (!cameraPermission) {
                Toast.makeText(this, "Sorry!!!, you can't use this app without granting permission", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    //получаем доступ к хранилищу
    private void requestPermissions() {
        // Asks for READ_EXTERNAL_STORAGE only, under PERMISSION_REQUEST_CODE; the answer arrives
        // later in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
            new String[]{
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            },
            PERMISSION_REQUEST_CODE
        );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is set here and cleared to null in onStop, so the adapter has a listener
        // only between onStart and onStop.
        mFilesItemListAdapter.setOnFileClickListener(onFileClickListener);
    }

    @Override
    protected void onStop() {
        mFilesItemListAdapter.setOnFileClickListener(null);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        String current_dir;

        // System back goes up one folder and refreshes while navigateUp succeeds. At the top, or
        // with no FileManager, it falls through to the default back handling and closes with the
        // slide animation.
        if (fileManager != null && fileManager.navigateUp()) {
            current_dir = fileManager.currentDir.getAbsolutePath();
            current_dir = current_dir.substring(str_dir.length(),current_dir.length());

            currentDirLabel.setText("PHONE" + current_dir);

            updateFileList();
        } else {
            super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filechoose_menu_item, menu);

        // Kept so the view toggle can swap its icon; onOptionsItemSelected relies on this menu
        // having been created first.
        mViewTypeFile = menu.findItem(R.id.view_type_file);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.view_type_file) {
            // Flips between two columns and one, and recomputes the item width from widthDisplay
            // for the new count.
            if (CountColumn == 2) {
                CountColumn = 1;
                mFilesItemListAdapter.width = widthDisplay - 10;
                mViewTypeFile.setIcon(ContextCompat.getDrawable(this, R.drawable.many_view));
            }
            else {
                CountColumn = 2;
                mFilesItemListAdapter.width = widthDisplay/2 - 20;
                mViewTypeFile.setIcon(ContextCompat.getDrawable(this, android.R.drawable.ic_dialog_dialer));
            }

            mFilesItemListAdapter.ViewType = CountColumn;

            // A new GridLayoutManager is needed because the span count changes. Detaching the
            // adapter and manager and clearing the recycled pool drops holders built for the old
            // ViewType and width, so every item is recreated at the new size.
            GridLayoutManager layoutManager2 = new GridLayoutManager(this, CountColumn);

            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(null);
            recyclerView.getRecycledViewPool().clear();
            recyclerView.swapAdapter(mFilesItemListAdapter, false);
            recyclerView.setLayoutManager(layoutManager2);

            if (fileManager != null) {
                updateFileList();
            }

            mFilesItemListAdapter.notifyDataSetChanged();

            return true;
        }

        // Consumed with no action.
        if (id == R.id.list_item_clear) {
            return true;
        }

        // The sort items re-sort and then fall through to the superclass result instead of
        // returning true themselves.
        if(id == R.id.sort_item_date) {
            sortFiles = "date";
            if (fileManager != null) updateFileList();
            mFilesItemListAdapter.notifyDataSetChanged();
        }

        if(id == R.id.sort_item_name) {
            sortFiles = "name";
            if (fileManager != null) updateFileList();
            mFilesItemListAdapter.notifyDataSetChanged();
        }

        // The up arrow follows the same rules as onBackPressed. At the top it calls
        // super.onBackPressed directly, so this class's folder step is not tried a second time.
        if(id == android.R.id.home) {
            String current_dir;

            if (fileManager != null && fileManager.navigateUp()) {
                updateFileList();

                if (fileManager.currentDir != null) {
                    current_dir = fileManager.currentDir.getAbsolutePath();
                    current_dir = current_dir.substring(str_dir.length(), current_dir.length());

                    currentDirLabel.setText("PHONE" + current_dir);
                }
            }
            else {
                super.onBackPressed();
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        }

        // Reached for every item not returned above, including the sort and up-arrow items.
        return super.onOptionsItemSelected(item);
    }

}
