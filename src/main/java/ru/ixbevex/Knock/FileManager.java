package ru.ixbevex.Knock;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The folder FilesChoose shows. It starts in the given folder, or in the public Downloads folder,
 * and goes up no further than the external storage root.
 */
public class FileManager {
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "bmp", "gif", "webp"};

    public File currentDir;
    private final File topDir;

    public FileManager(Context context, File startDir) {
        topDir = Environment.getExternalStorageDirectory();
        if (startDir != null && startDir.isDirectory()) {
            currentDir = startDir;
        } else {
            currentDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }
    }

    // переход в каталог dir
    public void navigateTo(File dir) {
        if (dir != null && dir.isDirectory()) {
            currentDir = dir;
        }
    }

    // на каталог выше; false - выше корня хранилища не поднимаемся
    public boolean navigateUp() {
        if (currentDir == null) {
            return false;
        }
        String top = topDir.getAbsolutePath();
        if (!top.endsWith(File.separator)) {
            top = top + File.separator;
        }
        File parent = currentDir.getParentFile();
        if (parent == null || !currentDir.getAbsolutePath().startsWith(top)) {
            return false;
        }
        currentDir = parent;
        return true;
    }

    // все файлы и каталоги текущего каталога
    public List<File> getFiles() {
        List<File> list = new ArrayList<>();
        File[] files = currentDir == null ? null : currentDir.listFiles();
        if (files != null) {
            for (File file : files) {
                list.add(file);
            }
        }
        return list;
    }

    // каталоги и картинки текущего каталога
    public List<File> getFilesImage() {
        List<File> list = new ArrayList<>();
        for (File file : getFiles()) {
            if (file.isDirectory() || isImage(file)) {
                list.add(file);
            }
        }
        return list;
    }

    private boolean isImage(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || !file.isFile()) {
            return false;
        }
        String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (String imageExt : IMAGE_EXTENSIONS) {
            if (imageExt.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
