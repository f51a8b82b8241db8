/*
 * Numbered error kinds; each error's code is appended to the integer list in the picker's result
 * broadcast.
 */
package com.valsavan.nativemediapicker

internal enum class FilePickerError(val code: Int) {
  NONE(0),
  MORE_FILES_THAN_MAX(1),
  FILE_SELECTION_CANCELED(2),
  FILE_RETRIEVAL_FAILED(3),
  FAILED_TO_OPEN_IMAGE(4),
  FILE_NOT_FOUND(5),
  FAILED_TO_READ_OR_WRITE(6),
}
