/*
 * Ties the settings screen to the app's two stores: each switch and radio listener writes to
 * PrefWork or ProvideBase as soon as it changes, while the name and server address fields are
 * written only in onPause. Backup and restore go through FilesChoose, which is set up through its
 * static fields and then started for a result. The chosen path comes back in onActivityResult,
 * where the request code picks the branch. A successful restore, and a confirmed clear, both
 * reload the contact and room lists from the base; a restore also reloads the uid, name and QR
 * code.
 */
package ru.ixbevex.Knock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.util.Collections;

import ru.ixbevex.Knock.MyFunction.PrefWork;
import ru.ixbevex.Knock.databinding.ActivitySettingsBinding;
import ru.ixbevex.MyKnock;

/**
 * The app's settings: the relay's address, delivery notifications, the voice pitch, the own uid,
 * name and QR code, and the base's backup, restore and clearing. Switches take effect at once;
 * the name and the address are saved when the screen is left.
 */
public class SettingsActivity extends AppCompatActivity {
    final String LOG_TAG = "MyLogs [SettingsActivity]";

    // ответы FilesChoose: папка для копии базы и файл копии для восстановления
    static final int BACKUP_REQUEST = 1;
    static final int RESTORE_REQUEST = 2;

    // Множитель частоты записи (PrefWork.getVoiceK): запись при k * 22050 Гц играется при 22050 Гц,
    // так что k меньше 1 делает голос выше, больше 1 - ниже (17640 и 27562 Гц AudioRecord принимает)
    static final double VOICE_HIGH = 0.8;
    /**
     * Also the threshold onCreate uses to pick a radio button: any stored value below 1.0 shows as
     * high and any above as low, not only the two constants.
     */
    static final double VOICE_NORMAL = 1.0;
    static final double VOICE_LOW = 1.25;

    /**
     * Set in onCreate; onPause reads the name and address fields through it.
     */
    private ActivitySettingsBinding binding;
    /**
     * Built on the application context from MyKnock, not on this activity.
     */
    private ProvideBase mProvideBase;
    private final PrefWork prefWork = new PrefWork();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Needs a theme that supplies an action bar; the up arrow it enables is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Настройки");

        mProvideBase = new ProvideBase(MyKnock.getAppContext());
        // Runs before the name watcher is attached, so setting the name here does not trigger
        // showMyQr; showMine draws the first QR itself.
        showMine();

        //адрес сервера и его автоматическое получение при старте службы
        binding.EditTextIp.setText(mProvideBase.ReadIpServers());
        binding.cBoxAutoIP.setChecked(prefWork.getAutoGetIp() == 1);
        // The listener is attached after setChecked, so the initial value is not written back. The
        // flag is stored as an int: 1 when checked, 0 when not.
        binding.cBoxAutoIP.setOnCheckedChangeListener((button, checked) -> prefWork.setAutoGetIp(checked ? 1 : 0));

        //уведомления о доставке сообщений
        binding.cBoxSettNotify.setChecked(mProvideBase.notifyDeliLoad());
        // Attached after setChecked for the same reason: loading the value must not save it again.
        binding.cBoxSettNotify.setOnCheckedChangeListener((button, checked) -> mProvideBase.notifyDeliSave(checked));

        //высота голоса
        double k = prefWork.getVoiceK();
        // Example: a stored 0.8 is below 1.0, so the high button is checked; 1.25 checks low;
        // exactly 1.0 checks normal. This happens before the listener exists, so nothing is saved.
        binding.radioVoiceGroup.check(k < VOICE_NORMAL ? R.id.rButtHighVoice
                : k > VOICE_NORMAL ? R.id.rButtLowVoice : R.id.rButtNormalVoice);
        // Any checked id other than high or low saves 1.0, so the normal button needs no case of
        // its own.
        binding.radioVoiceGroup.setOnCheckedChangeListener((group, id) -> prefWork.setVoiceK(
                id == R.id.rButtHighVoice ? VOICE_HIGH : id == R.id.rButtLowVoice ? VOICE_LOW : VOICE_NORMAL));

        //QR код меняется вместе с именем
        binding.txtContentName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rebuilds the whole bitmap from the trimmed name and the current
                // openid.
                showMyQr();
            }
        });

        //копия базы, восстановление и очистка
        binding.bBackUpBase.setOnClickListener(v -> chooseBackUp(true));
        binding.bRestoreBase.setOnClickListener(v -> chooseBackUp(false));
        // Nothing is deleted unless the positive button is pressed; the negative button and a
        // cancel only close the dialog.
        binding.bClearBase.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle("Очистить базу?")
                .setMessage("Контакты, чаты, сообщения и звонки будут удалены")
                .setCancelable(true)
                .setNegativeButton(R.string.no_dialog, (dialog, id) -> dialog.cancel())
                .setPositiveButton(R.string.yes_dialog, (dialog, id) -> {
                    mProvideBase.ClearBase();
                    // The tabs keep the lists they loaded earlier, so they are reloaded at once to
                    // drop the deleted rows.
                    reloadLists();
                })
                .show());
    }

    // Мой UID, имя и QR код
    private void showMine() {
        mProvideBase.LoadMyUid();
        // Shows the static ProvideBase.openid, which is read only after LoadMyUid has run.
        binding.txtContentUid.setText(ProvideBase.openid);
        binding.txtContentName.setText(mProvideBase.LoadMyName());
        // Needed on the first call from onCreate, when the text watcher is not yet attached.
        showMyQr();
    }

    // QR код в том виде, который разбирает ContactActivity другого устройства
    private void showMyQr() {
        // Trimmed, so leading or trailing spaces never reach the QR payload.
        String name = binding.txtContentName.getText().toString().trim();
        try {
            // Example: openid "abc" and name "Ann" give "UID:abc&NameUID:Ann&ProfileUID:&KeyUID:",
            // with the profile and key fields empty.
            binding.imgview.setImageBitmap(encodeAsBitmap("UID:" + ProvideBase.openid + "&NameUID:" + name + "&ProfileUID:" + "&KeyUID:"));
        } catch (WriterException e) {
            // On failure the previous image stays and the error is only logged.
            Log.d(LOG_TAG, "[encodeAsBitmap] Ошибка генерации qrcode [" + e.getMessage() + "]");
        }
    }

    // Как в ContactActivity, но в UTF-8: имя может быть не латиницей
    private Bitmap encodeAsBitmap(String str) throws WriterException {
        // 142 by 142 pixels are requested; the real size is read back from the matrix below, not
        // assumed.
        BitMatrix result = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, 142, 142,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        int w = result.getWidth();
        int h = result.getHeight();
        // Row-major layout: index y * w + x. With w = 142, pixel (3, 2) lands at 287.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // A set module becomes opaque black and an unset one opaque white, so the code has
                // no transparent pixels.
                pixels[y * w + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A stride of w matches the row-major fill above.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // FilesChoose настраивается статикой: выбор папки для копии или файла копии, остальные режимы выключаем
    private void chooseBackUp(boolean backUp) {
        // These are static fields that persist across uses, so every mode flag is set on each
        // call. Otherwise a QR or chat mode left on by another screen would stay in effect.
        FilesChoose.setTitleFileChoose(backUp ? "Папка для копии базы" : "Файл копии базы");
        FilesChoose.PikDirTrue = backUp;
        FilesChoose.BackUpTrue = !backUp;
        FilesChoose.QrCodeTrue = false;
        FilesChoose.ChatSentTrue = false;
        FilesChoose.currDir = ""; // папка Download
        // The request code decides which branch onActivityResult runs.
        startActivityForResult(new Intent(this, FilesChoose.class), backUp ? BACKUP_REQUEST : RESTORE_REQUEST);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or no result intent, leaves the base untouched.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == BACKUP_REQUEST) {
            // The extra names must match the ones FilesChoose puts in its result. A null return
            // means no copy was written, and a generic error is shown.
            File copy = mProvideBase.BackUpBase(data.getStringExtra("PathDirBackUp"));
            Log.d(LOG_TAG, "[onActivityResult] копия базы [" + copy + "]");
            if (copy != null) {
                Toast.makeText(this, "Копия базы сохранена: " + copy.getName(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.some_wrong, Toast.LENGTH_LONG).show();
            }
        }
        // A separate if rather than an else: the two codes differ, so at most one branch runs.
        if (requestCode == RESTORE_REQUEST) {
            String path = data.getStringExtra("PathFileBackUp");
            Log.d(LOG_TAG, "[onActivityResult] восстановление базы из [" + path + "]");
            // A false result leaves the current base as it was and reports that the file is not a
            // copy.
            if (mProvideBase.RestoreBase(path)) {
                reloadLists();
                // The restored base can hold a different uid and name. Reloading them here also
                // means the next onPause saves the restored name, not the old one.
                showMine();
                Toast.makeText(this, "База восстановлена", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Файл не является копией базы", Toast.LENGTH_LONG).show();
            }
        }
    }

    // Списки вкладок перечитываются из базы
    private void reloadLists() {
        // Contacts are refreshed through ProvideBase; the room list is pushed into its adapter
        // below.
        mProvideBase.UpdateContactsList();
        try {
            // The rooms adapter is a static on tab_rooms_chat and is null until that tab has been
            // created, so it is skipped in that case.
            if (tab_rooms_chat.mRoomItemListAdapter != null) {
                tab_rooms_chat.mRoomItemListAdapter.UpdateList(mProvideBase.LoadListRooms());
            }
        } catch (Exception e) {
            // A failure to load rooms is only logged, so the settings screen stays usable.
            Log.d(LOG_TAG, "[reloadLists] LoadListRooms ошибка загрузки [" + e.getMessage() + "]");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // имя и адрес сервера сохраняются при уходе с экрана
        mProvideBase.SaveMyName(binding.txtContentName.getText().toString().trim());
        String ip = binding.EditTextIp.getText().toString().trim();
        // The && stops at the first test: an unchanged address is never written and never warned
        // about. A changed one that WriteIpServers rejects shows the warning.
        if (!ip.equals(mProvideBase.ReadIpServers()) && !mProvideBase.WriteIpServers(ip)) {
            Toast.makeText(this, "Неверный IP-адрес сервера", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Plays the reverse of the slide used when opening FilesChoose.
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
