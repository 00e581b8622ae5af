/*
 * Holds only art_id, which SiteArticleViewActivity uses to fetch the article.
 */
package com.welnetro.androidbaike.model;

/**
 * 站内文章。
 */
public class Article {
	public int art_id;
}
