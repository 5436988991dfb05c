/*
 * Serializable base result type holding only an empty nested BaseData interface.
 */
package com.evsafen.sdk.preview.bean;

import java.io.Serializable;

public class BaseResult implements Serializable {

    public interface BaseData {

    }
}
