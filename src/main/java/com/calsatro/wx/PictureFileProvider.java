/*
 * Exposes the AndroidX FileProvider behaviour unchanged under this package's own class name.
 */
package com.calsatro.wx;

import androidx.core.content.FileProvider;

public class PictureFileProvider extends FileProvider {
}
