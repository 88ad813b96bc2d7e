/*
 * Holds one operator account entry as a plain serializable bean: a name and value pair, a default
 * flag, a creation time, its own Guid and the owning operator's ID. Each accessor only reads or
 * writes its own field with no checks or conversion, so null strings pass through as they are.
 */
package cn.dravito.domain;

import java.io.Serializable;

/**
 * 操作员账户信息
 */
public class OperatorAccount implements Serializable {
    /**
     * Kept fixed so that serialized accounts stay readable while the fields keep their names and
     * types.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 名称
     */
    private String Name;


    /**
     * 值
     */
    private String Value;

    /**
     * 是否默认
     */
    private boolean Default_;

    /**
     * 创建时间
     */
    private String CreateTime;

    /**
     * 操作账户Guid
     */
    private String Guid;

    /**
     * 操作员ID
     */
    private String OperatorID;

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public boolean isDefault_() {
        return Default_;
    }

    public void setDefault_(boolean default_) {
        Default_ = default_;
    }

    public String getGuid() {
        return Guid;
    }

    public void setGuid(String guid) {
        Guid = guid;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getOperatorID() {
        return OperatorID;
    }

    public void setOperatorID(String operatorID) {
        OperatorID = operatorID;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }
}
