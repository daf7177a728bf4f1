/*
 * Holds a camera request whose type field defaults to photo.
 */
package com.obrador.dahome.model.jsrequest

class CameraPhotoRequest {
    /**
     * type : photo
     */
    var type = "photo"
}
