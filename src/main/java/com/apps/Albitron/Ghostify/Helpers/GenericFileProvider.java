package com.apps.Albitron.Ghostify.Helpers;

import android.support.v4.content.FileProvider;

/**
 * Simply acts as a FileProvider for Ghostify.
 */
public class GenericFileProvider extends FileProvider {
}
