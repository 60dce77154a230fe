/*
 * Categories used when scanning files and naming their thumbnail images.
 */
package com.lanvilia.dmfa.filemanager.structs;

public enum FileTypes {
	apk,
	music,
	video,
	image,
	other,
	folder,
	zip,
	document,
	webpage;
}
