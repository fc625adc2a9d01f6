/*
 * Public-field data holder with no logic; items starts as an empty mutable list, so callers can
 * add to it without a null check.
 */
package com.garralin.cloudquery_cqhxjs.query.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 自然资源资产的一类（1 土地、2 森林、3 草原、4 湿地）：实物量、名义价值、经济价值及其明细
 */
public class AssetsEntity {
    public int type;
    public String name;
    public String total;
    public String nominal;
    public String economic;
    public List<AssetsItemEntity> items = new ArrayList<>();
}
