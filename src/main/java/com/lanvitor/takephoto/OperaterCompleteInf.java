/*
 * A two-method callback; both methods receive a list of file path strings.
 */
package com.lanvitor.takephoto;

import java.util.List;

/**
 * The host app's callback, set on ConfigManager: picked or shot photos, and the list left after a
 * preview with deletes.
 */
public interface OperaterCompleteInf {
    void operateSucess(List<String> path);

    void editSucces(List<String> path);
}
