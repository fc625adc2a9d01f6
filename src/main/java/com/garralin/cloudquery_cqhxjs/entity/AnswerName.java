/*
 * Three sources an answer list can come from. Compare on the constants themselves, because
 * ordinals 0 to 2 shift if the entries are reordered.
 */
package com.garralin.cloudquery_cqhxjs.entity;

/**
 * 回答列表的来源：帮助问题、专家问答（技术支持版、专家版）
 */
public enum AnswerName {
    helpQuestion,
    expertQuestion_Support,
    expertQuestion_ExpertEdition
}
