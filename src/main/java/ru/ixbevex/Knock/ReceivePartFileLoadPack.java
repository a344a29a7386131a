package ru.ixbevex.Knock;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReceivePartFileLoadPack {
    final String LOG_TAG = "MyLogs [ReceivePartFileLoadPack]";

    // Строка UidPart и UidMess содержатся в  получаемом пакете
    String UidMessPart;
    // Количество частей
    int MaxCountPart;
    // Номер текущей записываемой части
    int CountPart;
    // Высталено верное значение, если записано уже все
    Boolean LoadComplete;
    // Массив состояний всех частей. 1-да обработано, 0-нет не обработало (боди еще не пришло для него)
    boolean[] CntTrue;
    // Состояние на записи на диск
    Boolean WriteDiskTrue;
    // Последняя дата обновления
    Date LoadCompleteDate;
    // Имена файлов частей
    List<String> fileCountName;
    List<String> fileCountNameTemp;
    // Номера частей собранного файла
    List<Integer> filePart;

    // Полный текст message. Остается от сборки
    String FullText;

    /**
     * Creates the record for a message whose first part is arriving now; maxCountPart must be at
     * least 1, or marking part 1 below fails with an index error.
     */
    public ReceivePartFileLoadPack(String uidMess, int maxCountPart) {
        // Инициализация всех массивов сообщений
        this.UidMessPart = uidMess; // Этот параметр передается сразу же при инициализации класса
        this.MaxCountPart = maxCountPart; // Этот параметр передается сразу же при инициализации класса
        this.CountPart = 1;  // Номер записываемой в список части файла - от 1
        this.LoadComplete = false; // После того как все записали то TRUE
        // One flag per part, index i standing for part i+1; Java already fills a new boolean array
        // with false, so the loop below only repeats that.
        this.CntTrue = new boolean[MaxCountPart]; // Размер массива равен количеству частей
        for (int i = 0; i < this.MaxCountPart; i++) { // Обнуление
            this.CntTrue[i] = false;
        }
        // Part numbers start at 1, so part 1 sits at index 0 and counts as received from the
        // start.
        this.CntTrue[this.CountPart - 1] = true; // Устанавливаем что он начал писать
        this.WriteDiskTrue = false;
        // The creation time is the first update time, which later updates of the record replace.
        this.LoadCompleteDate = new Date();
        this.fileCountName = new ArrayList<String>();        // Имена файлов считанных и отсортированных
        this.fileCountNameTemp = new ArrayList<String>();    // Имена файлов считанных
        this.filePart = new ArrayList<Integer>();            // Номера файлов считанных
        this.FullText = "";

    }
}
