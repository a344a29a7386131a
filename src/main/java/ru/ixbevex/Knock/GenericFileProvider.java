/*
 * Extends FileProvider with no added members, inheriting its content-uri file sharing unchanged.
 */
package ru.ixbevex.Knock;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
