package ru.ixbevex.Knock;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Collects one incoming message from numbered parts. Text parts are kept in memory in part-number
 * order. File parts are appended to a temporary file in the cache directory, and SaveFileToChat
 * assembles them. Part numbers start at 1.
 */
public class NewReceivePart {


    int MaxCountPart,CountPart,CountMessByte;
    String UidMessPart,FullText;
    List<byte[]> TextMessageByte;
    List<Byte> lenTextMessageByte;
    List<Integer> filePart; // Номера принятых частей файла

    Boolean LoadComplete;
    Byte TypeMess;
    boolean [] CntTrue;
    boolean [] FileTrue; // массив наличия частей файла

    boolean messageTrueLoad;// Все части приняты и сообщение было собрано
    Date LoadCompleteDate;
    String fileCountName,fileCountNameTemp; // Имя файла и временное имя файла с Uid
    Boolean WriteBaseTrue;
    final String LOG_TAG = "MyLogs [NewReceivePart]";

    public NewReceivePart(String uidMess, Byte typeMess, int maxCountPart, byte[] messagePartByte, Byte byteMessLength) {
        this.UidMessPart = uidMess;
        this.MaxCountPart = maxCountPart; // Всего частей сообщения
        this.CountPart = 1; // получили первое
        this.messageTrueLoad = false;
        this.TypeMess = typeMess;
        this.TextMessageByte = new ArrayList<>(MaxCountPart);
        this.lenTextMessageByte = new ArrayList<>(MaxCountPart); // чтоб знать какой длины последний байт массив
        this.TextMessageByte.add(CountPart-1,messagePartByte);
        this.lenTextMessageByte.add(CountPart-1,byteMessLength);
        this.CountMessByte = byteMessLength;
        this.LoadComplete = false;
        // Indexed by part number, so slot 0 is never set by AddOns and the array has one extra
        // slot. The part passed here is recorded as part 1.
        this.CntTrue = new boolean[maxCountPart+1];
        for (int n=0;n<=this.MaxCountPart;n++) { this.CntTrue[n]=false;}
        CntTrue[CountPart] =true; // Закинули первую часть
        this.WriteBaseTrue = false;
        this.LoadCompleteDate = new Date();
        this.fileCountName="";
        this.fileCountNameTemp="";
        this.filePart = new ArrayList<>();
        this.FullText ="";
    }

    /**
     * Reuses this object for another message by resetting the same state as the constructor.
     * LoadCompleteDate and FileTrue are left as they were.
     */
    public void NewReplacePart (String uidMess, Byte typeMess, int maxCountPart, byte[] messagePartByte, Byte byteMessLength) {
        this.UidMessPart = uidMess;
        this.MaxCountPart = maxCountPart; // Всего частей сообщения
        this.CountPart = 1; // получили первое
        this.TypeMess = typeMess;
        this.TextMessageByte = new ArrayList<>(MaxCountPart);
        this.lenTextMessageByte = new ArrayList<>(MaxCountPart); // чтоб знать какой длины последний байт массив
        this.TextMessageByte.add(CountPart-1,messagePartByte);
        this.lenTextMessageByte.add(CountPart-1,byteMessLength);
        this.CountMessByte = byteMessLength;
        this.LoadComplete = false;
        this.FullText ="";
        this.messageTrueLoad = false;
        this.CntTrue = new boolean[maxCountPart+1];
        for (int n=0;n<=this.MaxCountPart;n++) { this.CntTrue[n]=false;}
        CntTrue[CountPart] =true; // Закинули первую часть
        this.fileCountName="";
        this.fileCountNameTemp="";
        this.filePart = new ArrayList<>();
        this.WriteBaseTrue = false;
    }
    // Собирает полное текстовое сообщение из частей лежащих в массиве byte объединяем их в один текст
    public void messageFullLoad() {
        // Marks the message complete whatever CountPart holds, and every slot of CntTrue as
        // received, so later AddOns calls for this message are ignored.
        this.messageTrueLoad=true;
        // Sum of the lengths of the stored parts. Parts with length 0 or below never entered the
        // lists, so they add nothing.
        byte[] FullByteMess = new byte[CountMessByte]; // общий размер всех частей
        int last_byte_insert=0; // позиция последней вставки
        this.LoadComplete=true;
        for (int n=0;n<=this.MaxCountPart;n++) {this.CntTrue[n]=true;}
        for (int n = 0; n < lenTextMessageByte.size(); n++) {
            Log.d(LOG_TAG,"[messageFullLoad] last_byte_insert ["+last_byte_insert+"] n["+n+"] of MaxCountPart ["+MaxCountPart+"] size his.TextMessageByte.size()["+lenTextMessageByte.size()+"]");
            // Only the first lenTextMessageByte bytes of each array are copied, and any extra
            // bytes are dropped. With lengths 100, 100 and 37 the buffer holds 237 bytes and the
            // copies start at 0, 100 and 200.
            System.arraycopy(TextMessageByte.get(n), 0, FullByteMess, last_byte_insert, lenTextMessageByte.get(n));
            last_byte_insert = last_byte_insert + lenTextMessageByte.get(n);
        }
        FullText = new String(FullByteMess, StandardCharsets.UTF_8); // забрали полный текст в String из byte данных
        // trim also strips leading and trailing NUL and other control characters up to U+0020.
        FullText = FullText.trim();
        if (FullText.isEmpty()) {FullText = "";} // делаем сообщение пустым

        LoadCompleteDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Calendar calendar = Calendar.getInstance();
        // This timestamp is used only in the log line below.
        String dateTimestamp = formatter.format(calendar.getTime());
        Log.d(LOG_TAG, "[messageFullLoad] CountPart=MaxCountPart ["+CountPart+"]=["+MaxCountPart+"]["+dateTimestamp+"]");
    } // Весь текст загружен
    /**
     * indexPart is 1-based and must be below CntTrue.length. A part number that is already flagged
     * is ignored, so a duplicate changes neither the count nor the text.
     */
    public void AddOns(int indexPart,byte[] messagePartByte,Byte byteMessLength) { // добавляем частичные дополнения сообщения
        if(!CntTrue[indexPart]) {
            CntTrue[indexPart] = true;
            CountPart++; // новая, ещё не принятая часть
            // A part of length 0 or less, or numbered beyond MaxCountPart, is counted as received
            // but its bytes are not stored.
            if (byteMessLength>0&(indexPart-1<MaxCountPart)) {
                int position = 0; // сколько частей с меньшими номерами уже в списке
                // Inserting at the count of already-flagged lower numbers keeps both lists in
                // part-number order when parts arrive out of order. With parts 1 and 3 held, part
                // 2 gets position 1.
                for (int n = 1; n < indexPart; n++) { if (CntTrue[n]) position++; }
                this.TextMessageByte.add(position, messagePartByte); // новая запись
                this.lenTextMessageByte.add(position,byteMessLength);
                CountMessByte = CountMessByte + byteMessLength;
            }
        }
    }
    //////////////////// Работа с файлами в объекте сообщение /////////////////////////////////////////////////////////////
    // Формат временного файла: последующие части приемки дописываются и тут собираются одним.
    /*
    int number_pocket,
    int len_data_file,
    [len_data_file] byte - количество байт данных в блоке
    ........
    int number_pocket,
    int len_data_file
     [len_data_file] byte - количество байт данных в блоке
     */

    public void AddFileName (String nameFile,int sumPart,String uidm) {
        // Must run before AddFilePart, which ignores parts while fileCountNameTemp is empty.
        this.fileCountName = new File(nameFile).getName(); // только имя файла, без пути
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyyyy_HHmmssSSS");
        Date myDate = new Date();
        String stringDateTime = dateFormat.format(myDate);
        int dotposition = fileCountName.lastIndexOf(".");
        String ext="txt";
        // A dot at position 0, as in ".cfg", is not taken as an extension separator. Such names,
        // and names without a dot, get "txt".
        if (dotposition>0) {
            ext = fileCountName.substring(dotposition+1,fileCountName.length());}
        // Zero-based, one flag per file part: part n sits at FileTrue[n-1].
        FileTrue = new boolean[sumPart]; // Массив наличия пакетов файла
        for (int n=0;n<sumPart;n++) {FileTrue[n]=false;}
        // Replaces the text part count, so from here MaxCountPart counts file packets.
        this.MaxCountPart=sumPart; // целое количество пакетов для файла
        // The millisecond timestamp plus uidm keep temporary names distinct for equal file names.
        // For example, "photo.jpg" with uidm "abc" gives file_<MMddyyyy_HHmmssSSS>.jpg.abc.
        this.fileCountNameTemp="file_"+stringDateTime+"."+ext+"."+uidm; // Временное имя файла для сбора пакетов байт
    }


    public void AddFilePart(int numberPart, byte[] partBytes) {
        // After Clear both the temporary name and filePart are null, so parts arriving then are
        // dropped.
        if (this.fileCountNameTemp!=null&&(!this.fileCountNameTemp.equals(""))&&filePart!=null) { // Проверяем или уже добавлено имя для файла
            if (!filePart.contains(numberPart)) { // Не повторный ли пакет файла пришел
                filePart.add(numberPart); // Помним номера принятых пакетов файла
                // numberPart must be between 1 and the sumPart given to AddFileName, or this index
                // is out of range.
                FileTrue[numberPart - 1] = true; // флаг о наличии
                File tempFile = new File(ProvideBase.PathStorageCache + "/" + fileCountNameTemp); // временный файл с Uid в имени, чтобы не конфликтовать
                // даже для одинакового имени файла
                FileOutputStream outputStream = null; //Записываем tempFile
                Log.d(LOG_TAG, "[AddFilePart] \u0427\u0410\u0421\u0422\u0418 \u0424\u0410\u0419\u041b\u0410 [" + fileCountNameTemp + "] n[" + numberPart + "] size ["+partBytes.length+"]");
                try {
                    // Append mode: each part becomes one record at the end of the file in arrival
                    // order, not part order. SaveFileToChat puts them in order.
                    outputStream = new FileOutputStream(tempFile, true); //  write to append to end
                } catch (FileNotFoundException e) {
                    Log.e(LOG_TAG, "[AddFilePart] \u041e\u0448\u0438\u0431\u043a\u0430 new outputStream [" + fileCountNameTemp + "] [" + e.getMessage() + "]");
                    // Undoing the bookkeeping lets the same part number be accepted again when it
                    // is resent.
                    filePart.remove(Integer.valueOf(numberPart)); // часть не записана: её запросят снова
                    FileTrue[numberPart - 1] = false;
                    return;
                }
                try {
                    // Record layout: part number and data length as 4-byte big-endian ints
                    // (ByteBuffer's default order), followed by the data.
                    outputStream.write(ByteBuffer.allocate(4).putInt(numberPart).array(), 0, 4); // номер пакета в файле
                    outputStream.write(ByteBuffer.allocate(4).putInt(partBytes.length).array(), 0, 4); // длина данных по файлу
                    outputStream.write(partBytes,0,partBytes.length);
                } catch (IOException e) {
                    Log.e(LOG_TAG, "[AddFilePart] \u041e\u0448\u0438\u0431\u043a\u0430 outputStream.write [" + fileCountNameTemp + "] [" + e.getMessage() + "]");
                }
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "[AddFilePart] \u041e\u0448\u0438\u0431\u043a\u0430  outputStream.close [" + fileCountNameTemp + "] [" + e.getMessage() + "]");
                }
            } // if (!filePart.contains(numberPart)) {
            else { Log.d(LOG_TAG, "[AddFilePart] \u0434\u0443\u0431\u043b\u0438\u043a\u0430\u0442 \u0427\u0410\u0421\u0422\u0418 \u0424\u0410\u0419\u041b\u0410 n["+numberPart+"]");
                // CntTrue is sized from the constructor's part count, not sumPart, so numberPart
                // must also be below CntTrue.length here.
                CntTrue[numberPart]=true; } // Закинули часть файла
        } // если есть имя файла Нет ошибки
    }

    /**
     * Does nothing after Clear or when no temporary file exists. The temporary file is deleted
     * once read, even if reading stopped on an error, so a second call finds nothing.
     */
    public void SaveFileToChat(String dirSaveContent) { // Из файла temp собираем файл и помещаем в директорию dirSaveContent и удаляем temp
        if (this.fileCountName !=null) {
            File tempFile = new File(ProvideBase.PathStorageCache + "/" + fileCountNameTemp); // открываем файл
            if (tempFile.exists()) {
                FileInputStream readTempFile = null; //Читаем File
                try {
                    readTempFile = new FileInputStream(tempFile);
                } catch (FileNotFoundException e) {
                    Log.e(LOG_TAG, "[SaveFileToChat] \u041e\u0448\u0438\u0431\u043a\u0430 \u0447\u0442\u0435\u043d\u0438\u044f \u0444\u0430\u0439\u043b\u0430 [" + e.getMessage() + "]");
                    return;
                }
                int cnt_num = 0;
                byte[] buffer = new byte[4]; // буфер для номера и длины пакета

                List<byte[]> arraysFilePart = new ArrayList<>();
                List<Integer> partNumbers = new ArrayList<>();
                int numPart = 0;
                int len_part = 0;
                do {
                    try {
                        // Records are read until available() reports no bytes left. The header and
                        // data reads rely on each record being complete.
                        if (readTempFile.available() > 0) {
                            cnt_num++;
                            readTempFile.read(buffer, 0, buffer.length);
                            numPart = ByteBuffer.wrap(buffer).getInt();
                            readTempFile.read(buffer, 0, buffer.length);
                            len_part = ByteBuffer.wrap(buffer).getInt();
                            Log.d(LOG_TAG, "[SaveFileToChat] n[" + cnt_num + "] numPart[" + numPart + "] \u0447\u0442\u0435\u043d\u0438\u044f lenDataFile[" + len_part + "] byte \u043e\u0441\u0442\u0430\u043b\u043e\u0441\u044c \u043f\u0440\u043e\u0447\u0438\u0442\u0430\u0442\u044c [" + readTempFile.available() + "]");
                            byte[] fileData = new byte[len_part];
                            readTempFile.read(fileData, 0, fileData.length);
                            // When a part number appears more than once, the first record read
                            // wins.
                            if (!partNumbers.contains(numPart)) { // Если такого пакета файла не было еще в собранном то добавляем
                                arraysFilePart.add(fileData);
                                partNumbers.add(numPart);
                            }
                        } else break;
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "[readTempFile] \u041e\u0448\u0438\u0431\u043a\u0430 \u0447\u0442\u0435\u043d\u0438\u044f \u0438 \u0437\u0430\u043f\u0438\u0441\u0438 \u0432 \u0444\u0430\u0439\u043b\u0430 [" + e.getMessage() + "]");
                        break;
                    }
                } while (true); // читаем пакеты файла и помещаем их в массивы и массив их номеров
                try {
                    readTempFile.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "[readTempFile] \u041e\u0448\u0438\u0431\u043a\u0430 close \u0444\u0430\u0439\u043b\u0430 [" + e.getMessage() + "]");
                }
                tempFile.delete(); // удалили temp файл

                // Проверяем заменить имя файла если оно в папке существует или нет.
                String newFileNameTemp = ""; // Попытка создать имя если такое уже существует
                File fileOriginal = new File(dirSaveContent + "/" + this.fileCountName); // записываем оригинальный файл
                // An existing file is not overwritten; "(ddMMyyyy_HHmmss)" is added before the
                // extension instead. For example, report.pdf becomes report(<stamp>).pdf.
                if (fileOriginal.exists()) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy_HHmmss");
                    Date myDate = new Date();
                    String stringDateTime = dateFormat.format(myDate);
                    int dotposition = fileCountName.lastIndexOf(".");
                    String ext="txt";
                    if (dotposition>0) {
                        ext = fileCountName.substring(dotposition+1,fileCountName.length());}
                    // With no dot, the whole name is the base and "txt" is added. With a leading
                    // dot, as in ".cfg", the base is empty and the result is "(<stamp>).txt".
                    String baseName = dotposition >= 0 ? fileCountName.substring(0,dotposition) : fileCountName;
                    newFileNameTemp =baseName+"("+stringDateTime+")."+ext;
                } else {
                    newFileNameTemp = fileCountName;
                }
                // From here on fileCountNameTemp holds the saved file's name, not the temporary
                // one.
                fileCountNameTemp = newFileNameTemp;

                File mfile = new File(dirSaveContent);
                // mkdir creates only the last directory level, so the parent must already exist.
                if (!mfile.exists()) {mfile.mkdir();} // если папки нет то делаем ее
                File newFileChat = new File(dirSaveContent + "/" + newFileNameTemp);
                FileOutputStream outputStream2 = null; // создали новый файл
                try {
                    outputStream2 = new FileOutputStream(newFileChat);
                } catch (FileNotFoundException e) {
                    Log.e(LOG_TAG, "[outputStream2] \u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u043e\u0437\u0434\u0430\u043d\u0438\u044f \u0444\u0430\u0439\u043b\u0430 [" + e.getMessage() + "]");
                    return;
                }
                // Writes parts by number from 1 up to the count of distinct parts read, which
                // assumes the numbers form the unbroken run 1..N. The inner scan makes this
                // quadratic in the part count.
                for (int r = 1; r < partNumbers.size() + 1; r++) {
                    for (int n = 0; n < partNumbers.size(); n++) {
                        if (r == partNumbers.get(n)) {
                            try {
                                Log.d(LOG_TAG, "[sordFileSave] r[" + r + "] n[" + n + "] \u043f\u043e\u0437\u0438\u0446\u0438\u044f \u0432 \u043c\u0430\u0441\u0441\u0438\u0432\u0435 sordFileSave[" + partNumbers.get(n) + "] arraysFilePart[" + arraysFilePart.get(n).length + "] byte");
                                outputStream2.write(arraysFilePart.get(n), 0, arraysFilePart.get(n).length);
                            } catch (IOException e) {
                                Log.e(LOG_TAG, "[sordFileSave] \u041e\u0448\u0438\u0431\u043a\u0430 outputStream.write temp \u0444\u0430\u0439\u043b\u0430 [" + e.getMessage() + "]");
                            }
                            break;
                        }
                    }
                }
                try {
                    outputStream2.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "[outputStream2] \u041e\u0448\u0438\u0431\u043a\u0430  outputStream.close temp \u0444\u0430\u0439\u043b\u0430 [" + e.getMessage() + "]");
                }

                arraysFilePart.clear();
                partNumbers.clear();
            }
        }
    }
    /**
     * Afterwards CntTrue and filePart are null, so AddOns and messageFullLoad throw and the file
     * methods return without effect until NewReplacePart reinitialises them.
     */
    public void Clear(){ //Очистка объекта
        this.UidMessPart="";
        this.FullText="";
        this.CntTrue=null;
        this.WriteBaseTrue = false;
        this.fileCountName=null;
        this.filePart=null;
        this.fileCountNameTemp=null;

    }
}
