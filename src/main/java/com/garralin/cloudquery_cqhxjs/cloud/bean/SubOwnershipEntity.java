/*
 * Holds one owner unit's name, ownership character and area, defaulting to empty or zero.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

public class SubOwnershipEntity {
    public String ownerDeptName = "";
    public String ownerCharacter = "";
    public double mj = 0;
}
