/*
 * Public-field department record whose string fields start as empty strings rather than null, and
 * whose ints start at 0.
 */
package com.garronix.im.base.module;

import java.io.Serializable;

public class DepartmentItem extends BaseModel implements Serializable {

    public int id;
    public int parentId;
    public String userId = "";
    public String fullName = "";
    public String deptName = "";
    public String fuzzyCol = "";
    public int status;

}
