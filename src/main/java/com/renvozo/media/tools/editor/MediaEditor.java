package com.renvozo.media.tools.editor;

/**
 * Shared editor slot of {@link MediaCodecVideoImporter}; the importer keeps no editor open.
 */
class MediaEditor {
}
