/*
 * Holds the display and navigation data for one menu cell: texts, images, colours, a target module
 * or type, and flags. Six constructors each fill a different subset of fields, so the constructor
 * used decides which getters return real values. Every field a constructor skips keeps Java's
 * default of null, 0 or false. Cell width and height are set by no constructor and must be
 * assigned through their setters. An int id and a string id coexist, each with its own accessors.
 */
package com.nordavex.data;

public class PhotoMenu {

	private String title;
	private String subtitle;
	/**
	 * Image references held as ints; only the two constructors that also take module, key and
	 * access set them.
	 */
	private int picto;
	private int bgimage;
	private String bgcolor;
	/**
	 * Stays 0 until setWidthCell is called; no constructor sets it or heightCell.
	 */
	private int widthCell;
	private int heightCell;
	private String module;
	private String urlimage;
	private String type;
	private int id;
	private int show_extended_post;
	private int show_original_url;
	private int show_all;
	private int section;
	private int parent_id;
	private String children_banner;
	private String key;
	private String access;
	/**
	 * Package-private, like file, centerText and idString, so classes in the same package can read
	 * these four fields directly.
	 */
	String navcontrol;
	String file;
	boolean centerText;
	/**
	 * String form of the identifier, filled by the constructor that also takes an etag and by
	 * setId(String); it is separate from the int id.
	 */
	String idString;
	private String etag;
	

	/**
	 * Sets picto and bgimage, while file, urlimage, id and the show flags stay at their defaults.
	 */
	public PhotoMenu(String title, String subtitle, int picto, int bgimage, String bgcolor, String module, String type, int section, String key, String access,String navcontrol, boolean centerText) {
		super();
		this.title = title;
		this.subtitle = subtitle;
		this.picto = picto;
		this.bgimage = bgimage;
		this.bgcolor = bgcolor;
		this.module = module;
		this.type = type;
		this.section = section;
		this.key = key;
		this.access = access;
		this.navcontrol = navcontrol;
		this.centerText = centerText;		
	}


	/**
	 * Takes the same arguments as the preceding constructor, with file inserted between navcontrol
	 * and centerText.
	 */
	public PhotoMenu(String title, String subtitle, int picto, int bgimage, String bgcolor, String module, String type, int section, String key, String access, String navcontrol, String file, boolean centerText) {
		super();
		this.title = title;
		this.subtitle = subtitle;
		this.picto = picto;
		this.bgimage = bgimage;
		this.bgcolor = bgcolor;
		this.module = module;
		this.type = type;
		this.section = section;
		this.key = key;
		this.access = access;
		this.navcontrol = navcontrol;
		this.file = file;
		this.centerText = centerText;
	}
	
	
	/**
	 * The image comes from urlimage, so picto and bgimage stay 0, and the two show flags are
	 * stored as ints.
	 */
	public PhotoMenu(String title,String subtitle, String urlimage, String bgcolor, String type, int id, int show_extended_post, int show_original_url, boolean centerText){
		super();
		this.title = title;
		this.subtitle = subtitle;
		this.urlimage=urlimage;
		this.bgcolor = bgcolor;
		this.type = type;
		this.id=id;
		this.show_extended_post=show_extended_post;
		this.show_original_url=show_original_url;
		this.centerText = centerText;
	}
	
	
	/**
	 * Takes section as its third argument, unlike the other urlimage constructors; show_all is
	 * stored while show_extended_post and show_original_url stay 0.
	 */
	public PhotoMenu(String title,String subtitle, int section, String urlimage, String bgcolor, String type, int id, int show_all, boolean centerText){
		super();
		this.title = title;
		this.subtitle = subtitle;
		this.urlimage=urlimage;
		this.bgcolor = bgcolor;
		this.type = type;
		this.id=id;
		this.show_all=show_all;
		this.section=section;
		this.centerText = centerText;
	}
	
	/**
	 * Adds a parent id and a children banner string; children_banner comes before parent_id in the
	 * parameter list, the reverse of the field order.
	 */
	public PhotoMenu(String title,String subtitle, int section, String urlimage, String bgcolor, String type, int id, String children_banner, int parent_id, boolean centerText){
		super();
		this.title = title;
		this.subtitle = subtitle;
		this.urlimage=urlimage;
		this.bgcolor = bgcolor;
		this.type = type;
		this.id=id;
		this.parent_id=parent_id;
		this.children_banner=children_banner;
		this.section=section;
		this.centerText = centerText;
	}
	
	
	/**
	 * The only constructor that sets idString and etag; bgcolor is not a parameter here, so it
	 * stays null, and the int id stays 0.
	 */
	public PhotoMenu(String title,String subtitle, String urlimage,String type, String idString, String etag, boolean centerText){
		super();
		this.title = title;
		this.subtitle = subtitle;
		this.urlimage=urlimage;
		this.type = type;
		this.idString=idString;
		this.etag=etag;
		this.centerText = centerText;
	}

	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}


	public int getPicto(){
		return picto;
	}
	
	
	public void setPicto(int picto){
		this.picto = picto;
	}
	
	
	public int getBgimage(){
		return bgimage;
	}
	
	
	public void setBgimage(int bgimage) {
		this.bgimage = bgimage;
	}
	
	
	public String getBgcolor() {
		return bgcolor;
	}
	
	
	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}
	
	
	public int getWidthCell(){
		return widthCell;
	}
	
	
	public void setWidthCell(int widthCell){
		this.widthCell = widthCell;
	}


	public int getHeightCell() {
		return heightCell;
	}


	public void setHeightCell(int heightCell) {
		this.heightCell = heightCell;
	}



	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}
	
	
	public String getUrlimage(){
		return urlimage;
	}
	
	
	public void setUrlimage(String urlimage){
		this.urlimage = urlimage;
	}
	
	
	public String getType(){
		return type;
	}
	
	
	public void setType(String type){
		this.type = type;
	}


	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}
	
	public String getIdString(){
		return idString;
	}
	
	
	/**
	 * Overloads setId by parameter type: a String argument writes idString, not id, so setId("5")
	 * leaves getId() at 0.
	 */
	public void setId(String id){
		this.idString = id;
	}


	public int getShow_extended_post() {
		return show_extended_post;
	}


	public void setShow_extended_post(int show_extended_post) {
		this.show_extended_post = show_extended_post;
	}


	public int getShow_original_url() {
		return show_original_url;
	}


	public void setShow_original_url(int show_original_url) {
		this.show_original_url = show_original_url;
	}


	public int getShow_all() {
		return show_all;
	}


	public void setShow_all(int show_all) {
		this.show_all = show_all;
	}


	public int getSection() {
		return section;
	}


	public void setSection(int section) {
		this.section = section;
	}


	public int getParent_id() {
		return parent_id;
	}


	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}


	public String getChildren_banner() {
		return children_banner;
	}


	public void setChildren_banner(String children_banner) {
		this.children_banner = children_banner;
	}


	public String getKey() {
		return key;
	}


	public void setKey(String key) {
		this.key = key;
	}


	public String getAccess() {
		return access;
	}


	public void setAccess(String access) {
		this.access = access;
	}


	/**
	 * This pair and getNavcontrol/setNavcontrol read and write the same navcontrol field, so
	 * either spelling sees the other's changes.
	 */
	public String getNavControl() {
		return navcontrol;
	}


	public void setNavControl(String navcontrol) {
		this.navcontrol = navcontrol;
	}

	public String getNavcontrol() {
		return navcontrol;
	}


	public void setNavcontrol(String navcontrol) {
		this.navcontrol = navcontrol;
	}


	public String getFile() {
		return file;
	}


	public void setFile(String file) {
		this.file = file;
	}


	/**
	 * Returns the primitive field autoboxed as a Boolean, so the result is never null.
	 */
	public Boolean getCenterText() {
		return centerText;
	}


	public void setCenterText(boolean centerText) {
		this.centerText = centerText;
	}


	public String getSubtitle() {
		return subtitle;
	}


	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	

}
