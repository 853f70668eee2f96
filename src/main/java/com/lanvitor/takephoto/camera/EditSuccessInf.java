/*
 * A single-method callback that takes a list of path strings.
 */
package com.lanvitor.takephoto.camera;

import java.util.List;

/**
 * An editor fragment saved its picture: the list holds the one new path.
 */
public interface EditSuccessInf {
    void editSuccess(List<String> list);
}
