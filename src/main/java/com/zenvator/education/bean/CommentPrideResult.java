package com.zenvator.education.bean;

/**
 * The (empty) answer to a like.
 */
public class CommentPrideResult {
}
