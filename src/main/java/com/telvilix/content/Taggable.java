package com.telvilix.content;

/**
 * Tables whose rows carry a JSON list of tags.
 */
public interface Taggable {
	
	String TAGS = "tags";
}
