/*
 * Shows one contact for viewing, editing, creating or deleting, and starts calls, chats, QR scans
 * and sharing from it. Most of its state lives in public static fields (UIDContact, NameContact,
 * KeyUID, IdContact, IdGroup, FlagsNew, ScanObject), which this screen reads when it is created or
 * resumed and writes back when it saves. The values stored before the screen opens therefore
 * decide what it shows. onCreate loads the avatar, groups and key through ProvideBase and wires
 * the buttons. processExtraData can switch the screen into new-contact mode from an intent, and
 * onResume cuts a scanned payload out of ScanObject. Saving goes through SaveContact or
 * UpdateContact, and updateLinkContact then refreshes the list tabs.
 */
package ru.ixbevex.Knock;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraDevice;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import ru.ixbevex.Knock.MyFunction.ImageWork;
import ru.ixbevex.MyKnock;

public class ContactActivity extends AppCompatActivity {

    final String LOG_TAG = "MyLogs [ContactActivity]";

	private Context myContext = this;
	LinearLayout layActionButton, layActionButtonSave;
	FloatingActionButton deleteAvatarButton;
	EditText editTextName, editTextUid;
	ProvideBase mProvideBase = new ProvideBase(this);
    /**
     * These statics are shared across screens. onCreate shows whatever UID, name, key and id they
     * hold, and every save path writes the edited values back into them.
     */
    public static String UIDContact = "", NameContact = "", ScanObject = "", ProfileUID = "", KeyUID = "",
            PhotoFile = "", IdContact="";
    /**
     * UIDContactOld is passed to UpdateContact next to the edited UID, so a changed UID still
     * reaches the stored record. KeyContactOld lets a save put back a key that is missing from
     * KeyUID.
     */
    private String UIDContactOld = "", KeyContactOld = ""; // ключи для проверки на изменение контактов

    private AlertDialog.Builder saveAndExitDialog;
    /**
     * While true, the contact has no database record. Saving calls SaveContact instead of
     * UpdateContact, the call/chat layout and QR image are hidden, and tapping the avatar does not
     * open the gallery.
     */
    public static boolean FlagsNew;

    AlertDialog.Builder alertDialogBuilder;
    private AlertDialog.Builder builderRestoreBase;
    private AlertDialog.Builder builderGroup;
    private String[] mGroup, id_mGroup_inbase;
    /**
     * Holds a database group id when the screen opens and a position in mGroup once onCreate has
     * converted it. Saves turn it back into an id through id_mGroup_inbase[IdGroup].
     */
    public static int IdGroup = 0;
    private CameraDevice mCamera;
    private LinearLayout cameraPreview;

    private final Object IDD_GROUPS = 1;

    private final int CAMERA_REQUEST = 0, GALARY_REQUEST = 1;
    private Button capture;
    ImageView imageViewContact;
    FloatingActionButton newSaveContButton;
    public static Bitmap bitmap;
    private ImageWork imageWork;

	/**
	 * Static, so the title outlives this activity. The name editor updates it on Go/Done, and the
	 * save-before-exit dialog shows it in its message.
	 */
	public static String TitleContact;
	public String getTitleContact() {
		return TitleContact;
	}
	
	public void setTitleContact(String title) {
		TitleContact= title;
	}

	 private boolean cameraFront = false;
	 /**
	  * Dirty flag. Edits, photo changes, group choice, scans and new-contact intents set it. Saves
	  * and deletion clear it, and the Up button asks to save only while it is true.
	  */
	 boolean needSaveContact = false;
	    private final int MY_PERMISSIONS_RECORD_AUDIO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// The title comes from the static TitleContact, so it shows whatever value was stored
		// before this screen opened.
		getSupportActionBar().setTitle(TitleContact);

		newSaveContButton = findViewById(R.id.butSaveNewContact);
		layActionButtonSave = findViewById(R.id.layoutActionButtonSave);
        layActionButton = findViewById(R.id.layoutActionButton);

        imageViewContact = findViewById(R.id.iViewPhoto);
        deleteAvatarButton=findViewById(R.id.flDelAvatar);
        // Removing the avatar only resets the view and clears PhotoFile. The change reaches the
        // database only on a later save, which is why the contact is marked as changed.
        deleteAvatarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Drawable drNonAvatar = MyKnock.getAppContext().getDrawable(R.drawable.default_contact);
                imageViewContact.setImageDrawable(drNonAvatar);
                deleteAvatarButton.setVisibility(View.INVISIBLE);
                needSaveContact = true;
                PhotoFile = "";
            }
        });
        imageWork = new ImageWork();
        // LoadContact's return value is used as the avatar file name, resolved under
        // ProvideBase.PathStorageImage. An empty result means the default picture is shown.
        PhotoFile =  mProvideBase.LoadContact(UIDContact);
        if (!PhotoFile.equals("")) {
            File fileAvatar = new File(ProvideBase.PathStorageImage + "/" + PhotoFile );
            if (fileAvatar.exists()) {//файл изображения существует
                Bitmap newBitmap = BitmapFactory.decodeFile(fileAvatar.getAbsolutePath());
                // Any failure while rounding the decoded image, for example when decodeFile
                // returns null for an unreadable file, falls back to the default picture with the
                // delete button hidden.
                try {
                    imageViewContact.setImageBitmap(imageWork.getRoundedCornerBitmapPortrait(newBitmap));
                    deleteAvatarButton.setVisibility(View.VISIBLE);
                }catch (Exception ex) {
                    Drawable drNonAvatar = MyKnock.getAppContext().getDrawable(R.drawable.default_contact);
                    imageViewContact.setImageDrawable(drNonAvatar);
                    deleteAvatarButton.setVisibility(View.INVISIBLE);
                }
                Log.d(LOG_TAG, "[onCreate] Загрузили аватарку [" + fileAvatar.getAbsolutePath() + "]");

            } else {
                Drawable drNonAvatar = MyKnock.getAppContext().getDrawable(R.drawable.default_contact);
                imageViewContact.setImageDrawable(drNonAvatar);
                deleteAvatarButton.setVisibility(View.INVISIBLE);
            }
        } else {
            Drawable drNonAvatar = MyKnock.getAppContext().getDrawable(R.drawable.default_contact);
            imageViewContact.setImageDrawable(drNonAvatar);
            deleteAvatarButton.setVisibility(View.INVISIBLE);
        }
        Log.d(LOG_TAG, "[onCreate] контакт был загружен");
        // The loading above must not count as an edit, so the dirty flag is reset here once the
        // avatar is shown.
        needSaveContact = false;


        // The gallery is offered only for a contact that already has a database id. The picked
        // file is named after IdContact in onActivityResult.
        imageViewContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!FlagsNew && !IdContact.equals("")) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(photoPickerIntent, GALARY_REQUEST);
                }
            }
        });

        // A failed load is only logged. The array-building step below then either uses whatever
        // list is already present or falls back to a single Default group.
        try {
            ProvideBase.groupContactsList = mProvideBase.LoadGroups();
        } catch (Exception e) {
            Log.e(LOG_TAG, "[onCreate] setOnClickListener ошибка загрузки ["+e.getMessage()+"]");
        }

        // mGroup and id_mGroup_inbase are parallel arrays: index i holds the name and the database
        // id of the same group. On any error both are replaced by one entry, Default with id "0".
        try {
            mGroup = new String[ProvideBase.groupContactsList.size()];
            id_mGroup_inbase = new String[ProvideBase.groupContactsList.size()];
            for (int i = 0; i < ProvideBase.groupContactsList.size(); i++) {
                mGroup[i] = ProvideBase.groupContactsList.get(i).getNameGroups();
                id_mGroup_inbase[i] = ProvideBase.groupContactsList.get(i).getIdGroups();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "[mGroup] ошибка загрузки данных ["+e.getMessage()+"]");
            mGroup = new String[]{"Default"};
            id_mGroup_inbase = new String[]{"0"};
        }
        final TextView autoGroup = findViewById(R.id.autoGroup);
        Log.d(LOG_TAG, "[mGroup]  IdGroup ["+ String.valueOf(IdGroup) +"]");
        // On entry IdGroup holds a group id from the database, but the dialogs and mGroup use a
        // list position. It is translated here. For example, id "7" stored at position 2 gives
        // IdGroup 2. If no id matches (the group is gone or the groups did not load), the first
        // group is shown.
        if (IdGroup != 0) { //попробуем найти новый ИД группы в базе
            int idGroupBase = IdGroup;
            IdGroup = 0;
            for (int m = 0; m < id_mGroup_inbase.length; m++) {
                if (id_mGroup_inbase[m].equals(String.valueOf(idGroupBase))) {
                    IdGroup = m;
                    Log.d(LOG_TAG, "[mGroup] new IdGroup ["+ String.valueOf(m) +"]");
                    break;
                }
            }
        }
        // IdGroup is a valid index into mGroup at this point. When groups fail to load, mGroup
        // holds only "Default", so only 0 is in range.
        autoGroup.setText(mGroup[IdGroup]);

        // IdGroup changes as soon as an item is tapped in the list. Select only copies that name
        // to the label and marks the contact as changed. Back closes the dialog without touching
        // the label.
        autoGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                builderGroup = new AlertDialog.Builder(ContactActivity.this);
                builderGroup.setTitle(R.string.contact_group).setCancelable(true)
                        .setNeutralButton(R.string.back,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                        .setSingleChoiceItems(mGroup, IdGroup,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        IdGroup = item;
                                    }
                                })
                        .setPositiveButton(R.string.select,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        autoGroup.setText(mGroup[IdGroup]);
                                        needSaveContact = true;
                                    }
                                });
                builderGroup.show();
            }
        });
        ImageView imageDownButt = findViewById(R.id.imgDownButton);
        // The arrow icon opens the same group dialog as tapping the label, with the same effect on
        // IdGroup and the dirty flag.
        imageDownButt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                builderGroup = new AlertDialog.Builder(ContactActivity.this);
                builderGroup.setTitle(R.string.contact_group).setCancelable(true)
                        .setNeutralButton(R.string.back,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                        .setSingleChoiceItems(mGroup, IdGroup,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        IdGroup = item;
                                    }
                                })
                        .setPositiveButton(R.string.select,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        autoGroup.setText(mGroup[IdGroup]);
                                        needSaveContact = true;
                                    }
                                });
                builderGroup.show();
            }
        });
        editTextUid = findViewById(R.id.editUid);
        editTextUid.setText(UIDContact);
        // Captured from the statics before any editing, and before KeyUID is reloaded from the
        // database further down. Later saves compare against these values.
        UIDContactOld = UIDContact;
        KeyContactOld = KeyUID;
	       
        editTextName = findViewById(R.id.editName);
        editTextName.setText(NameContact);

        editTextName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only Go and Done count as finishing the name. For other actions the listener
                // returns false, so the editor handles them itself. The action bar title is
                // updated only by a save.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                    needSaveContact = true;
                    setTitleContact(editTextName.getText().toString());
                    Log.d(LOG_TAG, "[setOnEditorActionListener]  needSaveContact [" + needSaveContact + "]");
                    editTextName.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }

                    handled = true;
                }
                return handled;
            }
        });

        // The stored key replaces whatever KeyUID held. An empty result greys out the key button
        // and makes tapping it show the no-key message.
        KeyUID = mProvideBase.LoadKeyDefense(UIDContact);
        final FloatingActionButton butKeyExists = findViewById(R.id.butKeyExists);
        butKeyExists.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!KeyUID.equals("")) {//только если есть секретный ключ
                    builderRestoreBase = new AlertDialog.Builder(ContactActivity.this);
                    builderRestoreBase.setTitle(R.string.reset_secret_key).setCancelable(true)
                            .setNegativeButton(R.string.no_dialog,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    })
                            .setPositiveButton(R.string.yes_dialog,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // After a successful reset both KeyUID and
                                            // KeyContactOld are cleared. Because the two then
                                            // match, a later save does not put the old key back.
                                            if ( mProvideBase.ResetSecretKey(IdContact) ) {
                                                Toast.makeText(getApplicationContext(), getString(R.string.reset_secret_key_true),
                                                        Toast.LENGTH_SHORT).show();
                                                KeyUID = ""; KeyContactOld = "";
                                                Drawable drawableButtonKey = MyKnock.getAppContext().getDrawable(R.drawable.keyyes_gray);
                                                butKeyExists.setImageDrawable(drawableButtonKey);
                                            } else
                                                Toast.makeText(getApplicationContext(), getString(R.string.reset_secret_key_false),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                    builderRestoreBase.show();
                } else Toast.makeText(ContactActivity.this, getString(R.string.key_not_exists), Toast.LENGTH_SHORT).show();
            }
        });

        if (!KeyUID.equals("")) {//только если есть секретный ключ
            Drawable drawableButtonKey = MyKnock.getAppContext().getDrawable(R.drawable.keyyes);
            butKeyExists.setImageDrawable(drawableButtonKey);
        } else {
            Drawable drawableButtonKey = MyKnock.getAppContext().getDrawable(R.drawable.keyyes_gray);
            butKeyExists.setImageDrawable(drawableButtonKey);
        }
	        
        final ImageView qrImageView = findViewById(R.id.imgQrContact);
        // The QR code is shown only for an existing contact. New contacts get it after their first
        // save.
        if (!FlagsNew) {
        	qrImageView.setVisibility(View.VISIBLE);
        	layActionButton.setVisibility(View.VISIBLE);
        	 
        	 String newName = null;
        	 try {
        		newName = new String("".getBytes(), "UTF-8");
        	} catch (UnsupportedEncodingException e1) {
        		e1.printStackTrace();
        	}
        	 
        	 try {
 				// The payload uses the same UID:, &NameUID:, &ProfileUID: and &KeyUID: labels that
 				// onResume cuts apart, so a code from this screen can be read back there. A null
 				// bitmap from encodeAsBitmap just leaves the view empty.
 				Bitmap bitmap = encodeAsBitmap("UID:" + UIDContact + "&NameUID:" + newName + "&ProfileUID:" +  "&KeyUID:");
 				qrImageView.setImageBitmap(bitmap);
 			} catch (WriterException e1) {
 				Log.d(LOG_TAG, "[encodeAsBitmap] Ошибка генерации qrcode ["+ e1.getMessage() +"]");
 			}
        } else {
        	qrImageView.setVisibility(View.INVISIBLE);
        	layActionButton.setVisibility(View.INVISIBLE);
        }

        final FloatingActionButton butCallCont = findViewById(R.id.butCallContact);
        butCallCont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(LOG_TAG, "[butCallCont]  UIDContact ["+ UIDContact +"]");
                if (!UIDContact.equals("")) {

                        // requestAudioPermissions returns true only when the microphone permission
                        // is already held. Otherwise it only asks for it, and this tap starts
                        // nothing.
                        if (requestAudioPermissions()) {//проверить разрешения на запись, микрофон
                            MainActivity.mLisenService.ActionCallUser("CallUser", UIDContact, NameContact);

                            // The foreground service is started only on API 26 and above. Below
                            // that, only the listener service call and CallActivity are used.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Intent mIntent = new Intent(myContext, CallServiceForeground.class);
                                mIntent.putExtra("commandCall", "startCallOut");
                                mIntent.putExtra("UIDUser", UIDContact);
                                startForegroundService(mIntent);
                            }

                            // The intent is built on the application context, and NEW_TASK is set
                            // with it. CLEAR_TOP with SINGLE_TOP reuses a CallActivity already at
                            // the top of the stack instead of stacking a new one.
                            Intent callNew = new Intent(MyKnock.getAppContext(), CallActivity.class);
                            callNew.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            callNew.putExtra("fNameUserCall", NameContact);
                            callNew.putExtra("fTypeCall", "Out");
                            callNew.putExtra("fUIDContact", UIDContact );
                            callNew.putExtra("fIDContact", mProvideBase.GetIdByUidContact(UIDContact) );
                            callNew.putExtra("call_in_app", true);
                            myContext.startActivity(callNew);
                        }
                }
            }
        });
        final FloatingActionButton butChatCont = findViewById(R.id.butChatContact);
        butChatCont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(LOG_TAG, "[butChatcont]  UIDContact ["+ UIDContact +"]");
                // A UID must be exactly 32 characters to open a chat. Any other length makes the
                // tap do nothing.
                if (UIDContact.length() == 32) {
                    if (!UIDContact.equals("")) {
                        // The click arrives on the UI thread, so runOnUiThread runs this block at
                        // once. The chat screen is therefore started before finish() closes this
                        // one.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String id_chat = "";
                                ProvideBase mProvideBase = new ProvideBase(ContactActivity.this);
                                try {
                                    id_chat = mProvideBase.FindChatByUid(UIDContact);
                                } catch (Exception e) {
                                    Log.d(LOG_TAG, "[butChatcont] LoadCalls ошибка загрузки ["+e.getMessage()+"]");
                                }
                                Log.d(LOG_TAG, "[butChatcont] Загрузили id_chat["+ id_chat +"]");
                                // A chat found by UID has its messages loaded and its id pushed
                                // into ChatActivity's statics and the listener service. With no
                                // chat found, the service gets "0" and ChatActivity starts with an
                                // empty IdChat.
                                if (!id_chat.equals("")) {
                                    try {
                                        mProvideBase.LoadChatMessage(id_chat);
                                    } catch (Exception e) {
                                        Log.d(LOG_TAG, "[butChatcont] LoadCalls ошибка загрузки ["+e.getMessage()+"]");
                                    }
                                    Intent intentChat = new Intent(ContactActivity.this, ChatActivity.class);

                                    if (!NameContact.equals(""))
                                        ChatActivity.TitleChat =  NameContact;
                                    else
                                        ChatActivity.TitleChat = UIDContact;
                                    MainActivity.mLisenService.ActionChatUser(id_chat);
                                    ChatActivity.UidChater = UIDContact;
                                    ChatActivity.IdChat = id_chat;
                                    ChatActivity.resumeChat = false;
                                    ChatActivity.setIdChat(id_chat);
                                    intentChat.putExtra("IdChatLoad", id_chat);
                                    startActivity(intentChat);
                                    Log.d(LOG_TAG, "[butChatcont] Стартуем форму ["+ UIDContact +"]["+ NameContact +"]");
                                } else {
                                    MainActivity.mLisenService.ActionChatUser("0");
                                    Intent intentChat = new Intent(ContactActivity.this, ChatActivity.class);
                                    if (!NameContact.equals(""))
                                        ChatActivity.TitleChat =  NameContact;
                                    else
                                        ChatActivity.TitleChat = UIDContact;
                                    ChatActivity.UidChater = UIDContact;
                                    ChatActivity.IdChat = "";
                                    startActivity(intentChat);
                                }
                                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                            }
                        });

                        finish();
                    } else Toast.makeText(ContactActivity.this, "Неправильный контакт", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The dirty flag is cleared again after all listeners are wired, so setup alone never asks
        // to save on exit.
        needSaveContact = false;

        if (FlagsNew) {
            layActionButtonSave.setVisibility(View.VISIBLE);
            layActionButton.setVisibility(View.INVISIBLE);
        } else {
        	layActionButtonSave.setVisibility(View.INVISIBLE);
        	layActionButton.setVisibility(View.VISIBLE);
        }
        newSaveContButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The UID is trimmed here before the 32-character check, so pasted spaces around
                // it do not reject the save.
                UIDContact = editTextUid.getText().toString().trim();
                if (!UIDContact.equals("") && UIDContact.length() == 32) {
                    if (FlagsNew) {
                        // SaveContact's result becomes IdContact, which later updates, gallery
                        // picks, avatar names and deletion depend on. FlagsNew is cleared so the
                        // next save updates this record.
                        IdContact =  mProvideBase.SaveContact(editTextName.getText().toString(), UIDContact,
                                id_mGroup_inbase[IdGroup], PhotoFile, KeyUID);
                        if (IdContact != "")
                            Toast.makeText(ContactActivity.this, "Контакт добавлен", Toast.LENGTH_LONG).show();
                        FlagsNew = false;
                    } else {
                        // Restores a key that was present when the screen opened but is now empty.
                        // For example, KeyContactOld "abc" with KeyUID "" saves "abc". A key
                        // cleared by the reset button stays cleared, because that reset also
                        // empties KeyContactOld.
                        if (!KeyUID.equals(KeyContactOld) && KeyUID.equals(""))//если удалили ключ в полях
                            KeyUID = KeyContactOld;//вернем старый
                        if (mProvideBase.UpdateContact(editTextName.getText().toString(), UIDContact, UIDContactOld,
                                id_mGroup_inbase[IdGroup], KeyUID, PhotoFile, IdContact))
                            Toast.makeText(ContactActivity.this, "Контакт обновлен", Toast.LENGTH_LONG).show();
                    }
                    needSaveContact = false;
                    // Other tabs hold their own adapters, so they are refreshed after each save to
                    // show the new or changed contact.
                    updateLinkContact();
                    if (FlagsNew) {
                        layActionButtonSave.setVisibility(View.VISIBLE);
                        layActionButton.setVisibility(View.INVISIBLE);
                    } else {
                        layActionButtonSave.setVisibility(View.INVISIBLE);
                        layActionButton.setVisibility(View.VISIBLE);
                    }
                    // The name, title and action bar are taken from the editor only after a save
                    // with a valid UID. An invalid UID leaves them as they were.
                    NameContact = editTextName.getText().toString();
                    setTitleContact(NameContact);
                    getSupportActionBar().setTitle(TitleContact);
                    qrImageView.setVisibility(View.VISIBLE);
                    layActionButton.setVisibility(View.VISIBLE);

                    String newName = null;
                    try {
                        newName = new String("".getBytes(), "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                    try {
                        Bitmap bitmap = encodeAsBitmap("UID:" + UIDContact + "&NameUID:" + newName + "&ProfileUID:" + "&KeyUID:");
                        qrImageView.setImageBitmap(bitmap);
                    } catch (WriterException e1) {
                        Log.d(LOG_TAG, "[encodeAsBitmap] Ошибка генерации qrcode [" + e1.getMessage() + "]");
                    }

                    // The key icon is recomputed because the save may have restored KeyUID from
                    // KeyContactOld.
                    if (!KeyUID.equals("")) {//только если есть секретный ключ
                        Drawable drawableButtonKey = MyKnock.getAppContext().getDrawable(R.drawable.keyyes);
                        butKeyExists.setImageDrawable(drawableButtonKey);
                    } else {
                        Drawable drawableButtonKey = MyKnock.getAppContext().getDrawable(R.drawable.keyyes_gray);
                        butKeyExists.setImageDrawable(drawableButtonKey);
                    }
                } else
                    Toast.makeText(ContactActivity.this, R.string.wrong_uid, Toast.LENGTH_LONG).show();
            }
        });
        // Runs last in onCreate, so the editors already exist and a UID passed in the launching
        // intent overrides the contact loaded above.
        processExtraData();
	}
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent is needed because processExtraData reads getIntent(). Without it, the old
		// launching intent would be read again.
		setIntent(intent);
		processExtraData();
		Log.d(LOG_TAG, "[onNewIntent] пришел интент");
	}
	
	protected void processExtraData()
	{
		Intent intent = getIntent();//принемаем из других активити
    	String NewUIDUser = intent.getStringExtra("UID");
    	String NewNameUser = intent.getStringExtra("NAME");
    	// Only a non-empty "UID" extra switches the screen. Without one, the current contact is
    	// left untouched.
    	if (NewUIDUser != null) {
    		if (!NewUIDUser.equals("")) {
    			Log.d(LOG_TAG, "[processExtraData] UID [" + NewUIDUser + "] name [" + NewNameUser + "]");
        		NewNameUser = NewNameUser == null ? "" : NewNameUser.trim();

        		getSupportActionBar().setTitle(getString(R.string.new_contact));
        		// A missing or blank NAME extra is replaced by a fixed default name, so the new
        		// contact never starts with an empty name.
        		if (NewNameUser.equals(""))
                    NewNameUser = "Smith";

        		// Every static that could still describe a previous contact is reset, so the
        		// coming save creates a new record with group 0, no photo and no key.
        		FlagsNew = true; UIDContact = NewUIDUser; ScanObject = "";
        		IdContact = ""; IdGroup=0; NameContact = NewNameUser; PhotoFile = "";
        		KeyUID = ""; KeyContactOld = ""; UIDContactOld = "";
        		// Marked as changed so leaving the screen offers to save the new contact.
        		needSaveContact = true;

        		// The editors are null-checked because this can run before the views are looked
        		// up. When they are missing, onCreate fills them later from the same statics.
        		if (editTextName != null)
        			editTextName.setText(NewNameUser);
            	if (editTextUid != null)
            		editTextUid.setText(NewUIDUser);

    		}
    	}
	}
	
	@Override
    protected void onResume() {

		// ScanObject is cleared at the end of this block, so each payload is applied only once.
		if (!ScanObject.isEmpty()) {
			try {
                // Each field is cut between its label and the next label. For example,
                // "UID:a1&NameUID:Ann&ProfileUID:p9&KeyUID:k7" gives UID "a1", name "Ann", profile
                // "p9" and key "k7". If a label is absent, substring throws and the catch logs it.
                // Fields cut before the failure keep their new values, and later ones keep their
                // old ones.
                UIDContact = ScanObject.substring(ScanObject.indexOf("UID:") + 4, ScanObject.indexOf("&Name"));
                NameContact = ScanObject.substring(ScanObject.indexOf("NameUID:") + 8, ScanObject.indexOf("&Profile"));
                ProfileUID = ScanObject.substring(ScanObject.indexOf("ProfileUID:") + 11, ScanObject.indexOf("&Key"));
                KeyUID = ScanObject.substring(ScanObject.indexOf("KeyUID:") + 7, ScanObject.length());
            } catch (Exception e) {
                Log.e(LOG_TAG, "[onResume] ошибка ["+e.getMessage()+"]");
            }
			//приведем полученных данных от QR
			Log.d(LOG_TAG, "[onResume] UIDContact [" + UIDContact + "]");
			Log.d(LOG_TAG, "[onResume] NameContact ["+ NameContact +"]");
			Log.d(LOG_TAG, "[onResume] ProfileUID ["+ ProfileUID +"]");
			Log.d(LOG_TAG, "[onResume] KeyUID ["+ KeyUID +"]");
			
			// A UID equal to ProvideBase.openid is refused. All scanned fields are blanked and the
			// dirty flag is cleared, so the block below puts nothing into the editors.
			if (UIDContact.equals(ProvideBase.openid)) {
				Toast.makeText(this, R.string.wrong_uid, Toast.LENGTH_SHORT).show();
				UIDContact = ""; NameContact = ""; ProfileUID = ""; KeyUID = "";
				needSaveContact = false;
			}
		
			if (!UIDContact.equals("")) {
				editTextUid.setText(UIDContact);
				needSaveContact = true;
			}
			if (!NameContact.equals("")) {
				editTextName.setText(NameContact);
				needSaveContact = true;
			}
		
			ScanObject = "";
		}
		// Recomputed on every resume, because processExtraData and scans can change FlagsNew while
		// the screen is in the background.
		if (FlagsNew) {
    		layActionButtonSave.setVisibility(View.VISIBLE);
    		layActionButton.setVisibility(View.INVISIBLE);
    	} else {
    		layActionButtonSave.setVisibility(View.INVISIBLE);
    		layActionButton.setVisibility(View.VISIBLE);
    	}
		super.onResume();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.contact_menu_item, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		if (id == R.id.photo_item_contact) {//сделать фото QrCode

            // On a first attempt the permission dialog is shown. requestPermissions returns before
            // the user answers, so the check below still fails and the scanner opens only when the
            // item is picked again.
            if (checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
                int PERMISSION_ALL = 0;
                String[] PERMISSIONS = {Manifest.permission.CAMERA};
                requestPermissions(PERMISSIONS,PERMISSION_ALL);
            }
            if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED){
            Intent intent = new Intent(this, CameraScanQrCode.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
			// Set even when the scanner did not open, so leaving afterwards still asks whether to
			// save.
			needSaveContact = true;
			return true;
			
		}
		if (id == R.id.file_item_contact) {//выбрать файл картинки QrCode

			Intent intent = new Intent(this, FilesChoose.class);
			// The file chooser is configured through its static flags before it starts. Only
			// QrCodeTrue is set, so it acts as a QR image picker.
			FilesChoose.setTitleFileChoose("Файл картинка QRCode");
			FilesChoose.QrCodeTrue = true;
			FilesChoose.PikDirTrue = false;
			FilesChoose.BackUpTrue = false;
            FilesChoose.ChatSentTrue = false;
            // From API 33 (TIRAMISU) the chooser starts in the public Pictures folder. Older
            // versions start at the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                FilesChoose.currDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
            } else FilesChoose.currDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            Log.d(LOG_TAG, "[bFileSD] currDir [" + FilesChoose.currDir + "]");
			startActivity(intent);
			overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
			needSaveContact = true;
			return true;
			
		}
		if (id == android.R.id.home) {//выход из активити
			// With no pending changes, Up closes the screen at once without a dialog.
			if (needSaveContact) {//сохранять изменения перед выходом
				saveAndExitDialog = new AlertDialog.Builder(this);
				saveAndExitDialog.setTitle(getString(R.string.save_item_contact));
				saveAndExitDialog.setMessage(getString(R.string.save_item_contact) + " [" + TitleContact + "]");
				saveAndExitDialog.setPositiveButton(getString(R.string.yes_dialog), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
                        // The same save steps as the menu item run here. The screen then closes
                        // only when the UID passed the 32-character check.
                        UIDContact = editTextUid.getText().toString();
                        if (!UIDContact.equals("") && UIDContact.length() == 32) {
                            if (FlagsNew) {
                               IdContact =  mProvideBase.SaveContact(editTextName.getText().toString(), UIDContact,
                                     id_mGroup_inbase[IdGroup], PhotoFile, KeyUID);

                                if (IdContact != "")
                                    Toast.makeText(ContactActivity.this, "Контакт добавлен", Toast.LENGTH_LONG).show();
                               FlagsNew = false;
                           } else {
                               if (!KeyUID.equals(KeyContactOld) && KeyUID.equals(""))//если удалили ключ в полях
                                   KeyUID = KeyContactOld;//вернем старый
                               if (mProvideBase.UpdateContact(editTextName.getText().toString(), UIDContact, UIDContactOld,
                                       id_mGroup_inbase[IdGroup], KeyUID, PhotoFile, IdContact))
                                   Toast.makeText(ContactActivity.this, "Контакт обновлен", Toast.LENGTH_LONG).show();
                           }
                            needSaveContact = false;
                            updateLinkContact();
                            if (FlagsNew) {
                                layActionButtonSave.setVisibility(View.VISIBLE);
                                layActionButton.setVisibility(View.INVISIBLE);
                            } else {
                                layActionButtonSave.setVisibility(View.INVISIBLE);
                                layActionButton.setVisibility(View.VISIBLE);
                            }
                            NameContact = editTextName.getText().toString();
                            setTitleContact(NameContact);
                            getSupportActionBar().setTitle(TitleContact);
                        }
                        else {
                           Toast.makeText(ContactActivity.this, R.string.wrong_uid, Toast.LENGTH_LONG).show();
                           return; // the screen stays open with the edits, so the UID can be corrected
                        }

						finish();
						overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

					}
				});
				// Choosing No discards the edits and closes the screen. The statics keep the
				// values they held.
				saveAndExitDialog.setNegativeButton(getString(R.string.no_dialog), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						Toast.makeText(ContactActivity.this, "Изменения не сохранены", Toast.LENGTH_LONG).show();
						finish();
						overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

					}
				});
				saveAndExitDialog.show();

			} else {
				finish();
				overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
			}
		}
		else {
			if (id == R.id.save_contact) {

                // The menu save runs the same steps as the floating save button but keeps the
                // screen open whether or not the UID was accepted.
                UIDContact = editTextUid.getText().toString();
                if (!UIDContact.equals("") && UIDContact.length() == 32) {

                    if (FlagsNew) {
                        IdContact =  mProvideBase.SaveContact(editTextName.getText().toString(), UIDContact,
                                id_mGroup_inbase[IdGroup], PhotoFile, KeyUID);

                        if (IdContact != "")
                            Toast.makeText(ContactActivity.this, "Контакт добавлен", Toast.LENGTH_LONG).show();
                        FlagsNew = false;
                    } else {
                        if (!KeyUID.equals(KeyContactOld) && KeyUID.equals(""))//если удалили ключ в полях
                            KeyUID = KeyContactOld;//вернем старый
                        if (mProvideBase.UpdateContact(editTextName.getText().toString(), UIDContact, UIDContactOld,
                                id_mGroup_inbase[IdGroup], KeyUID, PhotoFile, IdContact))
                            Toast.makeText(ContactActivity.this, "Контакт обновлен", Toast.LENGTH_LONG).show();
                    }
                    needSaveContact = false;
                    updateLinkContact();
                    if (FlagsNew) {
                        layActionButtonSave.setVisibility(View.VISIBLE);
                        layActionButton.setVisibility(View.INVISIBLE);
                    } else {
                        layActionButtonSave.setVisibility(View.INVISIBLE);
                        layActionButton.setVisibility(View.VISIBLE);
                    }
                    NameContact = editTextName.getText().toString();
                    setTitleContact(NameContact);
                    getSupportActionBar().setTitle(TitleContact);
                }
                else
                    Toast.makeText(ContactActivity.this, R.string.wrong_uid, Toast.LENGTH_LONG).show();

				return true;
				
			}
			else {//удалить контакт
				if (id == R.id.dell_item_contact) {
				Log.d(LOG_TAG, "[dell_item_contact]  IdContact ["+ IdContact +"]");
				// Only a contact with a database id can be deleted. For others the item is
				// consumed and no dialog appears.
				if (IdContact != "") {

				Log.d(LOG_TAG, "[AlertDialog] NameContact["+ NameContact +"]");
					alertDialogBuilder = new AlertDialog.Builder(this);
				    
			    	// заголовок
			    	alertDialogBuilder.setTitle(getString(R.string.del_item_contact));
				    
				    // сообщение
			    	alertDialogBuilder.setMessage(getString(R.string.contact_name) + " [" +  NameContact + "]");
				    // кнопка положительного ответа
			    	alertDialogBuilder.setPositiveButton(getString(R.string.yes_dialog),new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int arg1) {
                            // The dialog click runs on the UI thread, so this block runs at once.
                            // The record is deleted before updateLinkContact refreshes the tabs
                            // and the screen closes.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                        needSaveContact = false;
                        if (mProvideBase.DeleteContact(IdContact))
                            Toast.makeText(ContactActivity.this, "Контакт удален", Toast.LENGTH_LONG).show();
                        else Toast.makeText(ContactActivity.this, "Ошибка удаления контакта", Toast.LENGTH_LONG).show();
                                }
                            });
					    updateLinkContact();
					    finish();
					    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
				      }
				    });
				    // кнопка отрицательного ответа
			    	alertDialogBuilder.setNegativeButton(getString(R.string.no_dialog),new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int arg1) {
				        	
				      }
				    });
				    
				    // создаем диалог
					alertDialogBuilder.show();
                }
                    return true;
			       
			      }
			if (id == R.id.contact_item_share) {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.putExtra(Intent.EXTRA_SUBJECT, "®Knock Chat & Call");
            String shareName = NameContact;
            // Only spaces are encoded, so a name "Ann Lee" goes out as "Ann%20Lee". Other
            // characters are passed through as they are.
            if (shareName.contains(" "))
                shareName = shareName.replace(" ", "%20");
            share.putExtra(Intent.EXTRA_TEXT, "http://www.contactshare.example/getnewuser.php?newuid=" + UIDContact +
                    "&newname=" + shareName + "&ProfileUID=" + ProfileUID );
            startActivity(Intent.createChooser(share, "Share Contact " + shareName + " UID link to ®Knock"));
            return true;
        }
			}
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * Returns true only when RECORD_AUDIO is already granted. Otherwise it requests the
     * permission, showing an explanatory toast first when the system suggests a rationale, and
     * returns false.
     */
    public Boolean requestAudioPermissions() {
        Boolean TrueReq = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(ContactActivity.this,
                    Manifest.permission.RECORD_AUDIO)) {

                Toast.makeText(this, "Для совершения звонков нужно разрешение на запись", Toast.LENGTH_LONG).show();

                ActivityCompat.requestPermissions(ContactActivity.this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(ContactActivity.this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);
            }
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {

                TrueReq = true;
            }
        }
        return TrueReq;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_RECORD_AUDIO: {

                // An empty grantResults array, which the system uses for an interrupted request,
                // is handled like a denial and shows the microphone toast. A grant starts nothing,
                // so the call button must be tapped again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Boolean TrueReq = true;

                } else {

                    Toast.makeText(this, "Отказано в доступе к микрофону", Toast.LENGTH_LONG).show();
                    Boolean TrueReq = false;
                }
            }
        }
    }

    /**
     * Draws a 142×142 QR code in black on white, or returns null when ZXing rejects the input with
     * IllegalArgumentException. Other encoding failures reach the caller as WriterException.
     */
    public Bitmap encodeAsBitmap(String str) throws WriterException {    
    	BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(str,
                    BarcodeFormat.QR_CODE, 142, 142, null);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        // The size is read back from the BitMatrix, so the bitmap matches what ZXing produced.
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Pixels are stored row by row at y * w + x, which is the layout setPixels expects
            // with stride w.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? 0xFF000000:0xFFFFFFFF;
            }
        }
        Bitmap mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return mBitmap;
    }
    /**
     * Each refresh sits in its own try block, so one failing tab does not stop the others.
     * Adapters that are still null are skipped.
     */
    private void updateLinkContact() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tab_rooms_chat.mRoomItemListAdapter != null)//обновим список комнат
                        tab_rooms_chat.mRoomItemListAdapter.UpdateList(mProvideBase.LoadListRooms());
                } catch (Exception e) {
                    Log.d(LOG_TAG, "[onCreate] LoadListRooms ошибка загрузки ["+e.getMessage()+"]");
                }
                try {
                    mProvideBase.LoadContacts();//обновим список контактов
                } catch (Exception e) {
                    Log.d(LOG_TAG, "[onCreate] LoadContacts ошибка загрузки [" + e.getMessage() + "]");
                }
                try {
                    if (tab_history_call.mCallsItemListAdapter != null)
                        tab_history_call.mCallsItemListAdapter.UpdateList(mProvideBase.LoadCalls());//обновим список вызовов
                }
                catch (Exception e) {
                    Log.d(LOG_TAG, "[onCreate] UpdateList ошибка загрузки ["+e.getMessage()+"]");
                }
                try {
                    if (tab_contacts.mContactsItemListAdapter != null)
                        tab_contacts.mContactsItemListAdapter.notifyDataSetChanged();//обновим список контактов
                } catch (Exception e) {
                    Log.d(LOG_TAG, "[onCreate] mContactsItemListAdapter ошибка загрузки ["+e.getMessage()+"]");
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GALARY_REQUEST) {

            if(resultCode == RESULT_OK) {
                Log.d(LOG_TAG, "[onActivityResult] Зашли обратно из галереи [GALARY_REQUEST]");
                // Created if missing so the two FileOutputStreams below can open their files.
                File mfile = new File(ProvideBase.PathStorageImage);//путь к папке картинки в памяти телефона
                if(!mfile.exists()) {
                    mfile.mkdir();//создадим папку если ее нет
                }
                // A picked image is named after IdContact, giving for example "15image.avatar".
                // temp.avatar is used only when no id is set. The thumbnail goes to the same
                // folder with a "trumb" prefix.
                String nameAvatar = "temp.avatar";//новый аватар
                if (!IdContact.equals("")) {
                    nameAvatar = IdContact + "image.avatar";
                }
                File fileImageTemp = new File(mfile, nameAvatar);
                File fileImageTempTrumb = new File(mfile, "trumb" + nameAvatar);
                OutputStream fOut = null;
                OutputStream fOutTrubm = null;
                Bitmap bmTrumbNails = null;
                try {
                    fOut = new FileOutputStream(fileImageTemp);
                    fOutTrubm = new FileOutputStream(fileImageTempTrumb);


                    final Uri imageUri = data.getData();
                    final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                    final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                    int x = selectedImage.getWidth();
                    int y = selectedImage.getHeight();
                    // The longer side is scaled to 600 pixels. A 1200×800 image gives scale 2.0
                    // and a 600×400 result, and an 800×1200 image gives 400×600.
                    double scale = x / 600.0;
                    if (x < y)
                        scale = y / 600.0;
                    int TrumbWidth = (int) Math.round(x / scale);
                    int TrumbHeight = (int) Math.round(y / scale);
                    // The bitmap is rotated by the orientation ImageWork reads from the image. For
                    // rotated images the target size is recomputed from the rotated bitmap, so a
                    // 1200×800 photo turned by 90 degrees ends up 400×600.
                    int rotateImage = imageWork.getOrientation(this, imageUri);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotateImage);
                    bmTrumbNails = Bitmap.createBitmap(selectedImage, 0, 0, x, y, matrix, true);
                    if (rotateImage != 0) {//если изображение повернуто
                        TrumbWidth = (int) Math.round(bmTrumbNails.getWidth() / scale);
                        TrumbHeight = (int) Math.round(bmTrumbNails.getHeight() / scale);
                    }
                    // The scaled image is written as JPEG at quality 90 into the avatar file, and
                    // the view below shows that bitmap.
                    bmTrumbNails = Bitmap.createScaledBitmap(bmTrumbNails, TrumbWidth, TrumbHeight, true);
                    bmTrumbNails.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                    //trumb
                    Bitmap bmTrumbAva = imageWork.cropSquareTrumb(bmTrumbNails, 100, 100);
                    bmTrumbAva = Bitmap.createScaledBitmap(bmTrumbAva, 100, 100, true);
                    bmTrumbAva.compress(Bitmap.CompressFormat.JPEG, 90, fOutTrubm);
                    fOut.flush();
                    fOut.close();
                    fOutTrubm.flush();
                    fOutTrubm.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The photo reaches the database only on a later save, which is why the contact is
                // marked as changed.
                PhotoFile = nameAvatar;
                if (imageViewContact != null) {
                    imageViewContact.setImageBitmap(imageWork.getRoundedCornerBitmapPortrait(bmTrumbNails));
                    deleteAvatarButton.setVisibility(View.VISIBLE);
                }
                needSaveContact = true;
                Log.d(LOG_TAG, "[onActivityResult] PhotoFile [" + PhotoFile + "]");
            }
        }
    }

    /**
     * Turns two clicks within the span into a call to onDoubleClick. The span defaults to 200 ms
     * or is given in the constructor.
     */
    public abstract class DoubleClickListener implements View.OnClickListener {

        private static final long DEFAULT_QUALIFICATION_SPAN = 200;
        private long doubleClickQualificationSpanInMillis;
        private long timestampLastClick;

        public DoubleClickListener() {
            doubleClickQualificationSpanInMillis = DEFAULT_QUALIFICATION_SPAN;
            timestampLastClick = 0;
        }

        public DoubleClickListener(long doubleClickQualificationSpanInMillis) {
            this.doubleClickQualificationSpanInMillis = doubleClickQualificationSpanInMillis;
            timestampLastClick = 0;
        }

        @Override
        public void onClick(View v) {
            // The starting timestamp of 0 compared with elapsedRealtime means the first click
            // counts only if it comes within the span after boot.
            if ((SystemClock.elapsedRealtime() - timestampLastClick) < doubleClickQualificationSpanInMillis) {
                onDoubleClick();
            }
            // Updated on every click, even one that fired onDoubleClick. Three quick clicks
            // therefore fire onDoubleClick twice.
            timestampLastClick = SystemClock.elapsedRealtime();
        }

        public abstract void onDoubleClick();
    }
}
