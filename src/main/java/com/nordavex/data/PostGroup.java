/*
 * Keeps a list of posts together with two int settings, extended and original, that the
 * constructor stores unchanged. addPost and erasePosts change the list in place; setPosts replaces
 * it with the caller's list.
 */
package com.nordavex.data;

import java.util.ArrayList;

public class PostGroup {
	
	ArrayList<Post> posts = new ArrayList<Post>();
	int extended;
	int original;

	public PostGroup(int extended, int original) {
		super();
		this.extended = extended;
		this.original = original;
	}
	
	public ArrayList<Post> getPosts() {
		return posts;
	}

	public void setPosts(ArrayList<Post> posts) {
		this.posts = posts;
	}
	
	public void addPost(Post p){
		posts.add(p);
	}
	
	public void erasePosts(){
		posts.clear();
	}

	public int getExtended() {
		return extended;
	}


	public void setExtended(int extended) {
		this.extended = extended;
	}


	public int getOriginal() {
		return original;
	}


	public void setOriginal(int original) {
		this.original = original;
	}


}
