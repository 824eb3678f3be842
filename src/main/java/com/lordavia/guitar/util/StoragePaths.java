/*
 * Works out the folders the app reads and writes media in, and maps raw sound resources to file
 * paths in a decoded PCM cache. Three cache folders sit under a base folder that
 * StorageUtils.getDir returns for the recorderDir key. The Player, Chords, Audios and Videos
 * folders sit under lordavia/<app_name_common>, either at the external storage root or under the
 * public Music and Movies folders, and two more folders come from the app's external files area.
 * Every folder getter builds its path one level at a time with File.mkdir, which creates only the
 * last level, so each parent has to exist before its child is made. getRawPcmPath calls
 * getAudioDecodedCacheDir once per lookup to get the prefix for a cache file name. The class keeps
 * no state beyond two name constants, so the getters can be called in any order.
 */
package com.lordavia.guitar.util;

import android.content.Context;
import android.os.Environment;

import com.lordavia.common.StorageUtils;
import com.lordavia.guitar.R;

import java.io.File;

public class StoragePaths {
	/**
	 * Key passed to StorageUtils.getDir. The AudioDecodedCache, recordTemp and temp folders are
	 * all children of the folder it resolves to, so changing this value moves all three at once
	 * and leaves files already written under the old key where they are.
	 */
	private static final String recorderDirName = "recorderDir";
	public static final String videoIconDirName = "VideoIconDir";
	
	
	/**
	 * Folder that holds the decoded .pcm files named by getRawPcmPath. When the folder is already
	 * there it is returned at once; otherwise mkdir is asked to make it, and the same File is
	 * returned whatever mkdir reports. A caller that needs the folder to exist must test
	 * isDirectory itself. mkdir makes no parents, so creation can only succeed when the base
	 * folder from StorageUtils.getDir already exists.
	 */
	public static File getAudioDecodedCacheDir(Context context) {
		File filesDir=StorageUtils.getDir(context,recorderDirName);
		File temp= new File(filesDir, "AudioDecodedCache");
		// exists alone would also accept a plain file named AudioDecodedCache, so isDirectory is
		// required as well before the early return.
		if(temp.exists()&&temp.isDirectory()){
			return temp;
		}else{
			temp.mkdir();
			return temp;
		}
	}
	/**
	 * Same create-if-missing steps as getAudioDecodedCacheDir, under the same recorderDir base.
	 * The disk is checked again on every call, so a folder that was deleted between calls is made
	 * again on the next one.
	 */
	public static File getRecordTempDir(Context context) {
		File filesDir=StorageUtils.getDir(context,recorderDirName);
		File temp= new File(filesDir, "recordTemp");
		if(temp.exists()&&temp.isDirectory()){
			return temp;
		}else{
			temp.mkdir();
			return temp;
		}
	}
	/**
	 * Third sibling under the recorderDir base, built the same way. The three cache getters share
	 * only that base, so each can be called alone without the others having run first.
	 */
	public static File getTempDir(Context context) {
		File filesDir=StorageUtils.getDir(context,recorderDirName);
		File temp= new File(filesDir, "temp");
		if(temp.exists()&&temp.isDirectory()){
			return temp;
		}else{
			temp.mkdir();
			return temp;
		}
	}
	
	/**
	 * Player folder at <external storage>/lordavia/<app_name_common>/Player. Returns null when the
	 * shared lordavia folder is missing, and callers must handle that; the two levels below it are
	 * created on demand.
	 */
	public static File getPlayerDir(Context context){
		// getAbsoluteFile makes the root absolute before it is turned into a String and joined
		// with File.separator, which is '/' on Android. For example, a root of /sdcard gives
		// /sdcard/lordavia.
		File sdCard=new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
				+ File.separator +"lordavia");
		// The lordavia root is only checked here, never created, unlike in getMusicAudiosDir and
		// getMoviesVideosDir.
		if(!sdCard.exists()){
			return null;
		}
		// The middle level is named from the string resource app_name_common, read through the
		// current Resources. If that string has translations, the folder name follows the active
		// locale's value. Only exists is tested at this level, not isDirectory.
		File temp= new File(sdCard, context.getResources().getString(R.string.app_name_common));
		if(!temp.exists()){
			// This level has to be made before the Player level, because mkdir makes one level
			// only. If this mkdir fails, the Player mkdir below fails as well, and the path is
			// still returned without the folder behind it.
			temp.mkdir();
		}
		// temp is reused for the leaf. An existing Player folder returns at the first check with
		// no further disk change; otherwise one mkdir is tried and the path is returned whatever
		// the result.
		temp=new File(temp, "Player");
		if(temp.exists()&&temp.isDirectory()){
			return temp;
		}else{
			temp.mkdir();
			return temp;
		}
	}
	
	/**
	 * App-specific external files folder named Player. It does not depend on the shared lordavia
	 * root, so unlike getPlayerDir it has no null return for a missing root.
	 */
	public static File getExternalPlayerDir(Context context){
		// Depends on getExternalFilesDir returning a File. The platform gives one only while
		// shared storage is available, and this method has no branch for the other case.
		File temp= context.getExternalFilesDir("Player");
		if(temp.exists()&&temp.isDirectory()){
			return temp;
		}else{
			temp.mkdir();
			return temp;
		}
	}
	
	/**
	 * 和弦图片
	 */
	public static File getChordsDir(Context context){
		// Chord images in the same layout as getPlayerDir: <external
		// storage>/lordavia/<app_name_common>/Chords. Returns null when lordavia is missing.
		File sdCard=new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
				+ File.separator +"lordavia");
		// Same null rule as getPlayerDir. A missing lordavia root stops the method here, before
		// any folder is made, so a failed call leaves no partial tree behind.
		if(!sdCard.exists()){
			return null;
		}
		// The <app_name_common> parent is shared with the Player, Audios and Videos getters.
		// Whichever of them runs first makes it, and the others then find it through the exists
		// check.
		File temp= new File(sdCard, context.getResources().getString(R.string.app_name_common));
		if(!temp.exists()){
			temp.mkdir();
		}
		// Only the leaf name differs from getPlayerDir. An existing Chords folder is returned as
		// is; otherwise a single mkdir is tried.
		temp=new File(temp, "Chords");
		if(temp.exists()&&temp.isDirectory()){
			return temp;
		}else{
			temp.mkdir();
			return temp;
		}
	}
	
	/**
	 * Chords counterpart of getExternalPlayerDir. It is rooted in the app's external files area,
	 * not under lordavia, so it never returns null for a missing lordavia root, and it has the
	 * same need for getExternalFilesDir to return a File.
	 */
	public static File getExternalChordsDir(Context context){
		File temp= context.getExternalFilesDir("Chords");
		if(temp.exists()&&temp.isDirectory()){
			return temp;
		}else{
			temp.mkdir();
			return temp;
		}
	}
	
	/**
	 * 保存音频文件夹
	 */
	public static File getAudiosDir(Context context){
		// Saved audio at <external storage>/lordavia/<app_name_common>/Audios. Returns null when
		// lordavia is missing.
		File sdCard=new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
				+ File.separator +"lordavia");
		// Without the lordavia root the caller gets null instead of a File, so a path that has not
		// been checked cannot be written to here.
		if(!sdCard.exists()){
			return null;
		}
		// Made one level at a time, as in getPlayerDir: the app-named parent first, then the
		// Audios leaf, because mkdir cannot create both in one call.
		File temp= new File(sdCard, context.getResources().getString(R.string.app_name_common));
		if(!temp.exists()){
			temp.mkdir();
		}
		// For example, with a root of /sdcard and an app_name_common value of Guitar, the result
		// is /sdcard/lordavia/Guitar/Audios.
		temp=new File(temp, "Audios");
		if(temp.exists()&&temp.isDirectory()){
			return temp;
		}else{
			temp.mkdir();
			return temp;
		}
	}
	
	/**
	 * 音乐文件夹下
	 */
	public static File getMusicAudiosDir(Context context){
		// Audio folder under the public Music directory: <Music>/lordavia/<app_name_common>/Audios.
		// Unlike getAudiosDir it creates the lordavia level itself, and it has no null return.
		File musicDir=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		// This lordavia folder is made when it is missing, where getAudiosDir returns null
		// instead. The Music folder itself is never created here, so this mkdir can succeed only
		// where that public folder already exists.
		File sdCard=new File(musicDir,"lordavia");
		if(!sdCard.exists()){
			sdCard.mkdir();
		}
		// Same app_name_common level as the lordavia-rooted getters, but a separate folder,
		// because its parent is under Music. Files saved through getAudiosDir and through this
		// method do not see each other.
		File temp= new File(sdCard, context.getResources().getString(R.string.app_name_common));
		if(!temp.exists()){
			temp.mkdir();
		}
		// The leaf is made last, once both parents have been tried. If either parent mkdir failed,
		// this one fails too, and the path is still returned.
		temp=new File(temp, "Audios");
		if(temp.exists()&&temp.isDirectory()){
			return temp;
		}else{
			temp.mkdir();
			return temp;
		}
	}
	
	/**
	 * 保存视频文件夹
	 */
	public static File getVideosDir(Context context){
		Environment.getExternalStorageState();
		// Same layout as getAudiosDir but ending in Videos. Returns null when lordavia is missing.
		File sdCard=new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
				+ File.separator +"lordavia");
		// Without the lordavia root the method returns null before any folder is made, as in the
		// other getters on the external storage root.
		if(!sdCard.exists()){
			return null;
		}
		// Shared <app_name_common> parent, made only when missing. Only exists is tested here, as
		// in the sibling getters.
		File temp= new File(sdCard, context.getResources().getString(R.string.app_name_common));
		if(!temp.exists()){
			temp.mkdir();
		}
		// For example, with a root of /sdcard and an app_name_common value of Guitar, the result
		// is /sdcard/lordavia/Guitar/Videos.
		temp=new File(temp, "Videos");
		if(temp.exists()&&temp.isDirectory()){
			return temp;
		}else{
			temp.mkdir();
			return temp;
		}
	}
	/**
	 * Movie文件夹
	 */
	public static File getMoviesVideosDir(Context context){
		// Movies counterpart of getMusicAudiosDir: <Movies>/lordavia/<app_name_common>/Videos. Each
		// missing level is created, and it has no null return.
		File moviesDir=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		// Made when missing, as in getMusicAudiosDir. mkdir creates only this level, so the public
		// Movies folder must already exist for it to succeed.
		File sdCard=new File(moviesDir,"lordavia");
		if(!sdCard.exists()){
			sdCard.mkdir();
		}
		// The app-named level under Movies is separate from the one under Music, so audio and
		// video exports end up in two different trees.
		File temp= new File(sdCard, context.getResources().getString(R.string.app_name_common));
		if(!temp.exists()){
			temp.mkdir();
		}
		// The leaf is tried after both parents, and the File is returned whatever the final mkdir
		// reports.
		temp=new File(temp, "Videos");
		if(temp.exists()&&temp.isDirectory()){
			return temp;
		}else{
			temp.mkdir();
			return temp;
		}
	}
	
	
	
	/**
	 * Path of the decoded PCM cache file for a raw sound resource, or null for an unknown id.
	 */
	public static String getRawPcmPath(int id,Context context){
		// Compares id with each raw resource in turn and returns at the first match. Raw resource
		// ids are unique, so no more than one branch can match. Every branch calls
		// getAudioDecodedCacheDir again, so finding a path also checks for the cache folder and
		// makes it if it is missing, even when the .pcm file itself has not been written yet. The
		// File becomes its path string through concatenation and is joined with a literal '/'. For
		// example, R.raw.a1 with a cache folder at X/AudioDecodedCache gives
		// X/AudioDecodedCache/A1.pcm.
		if(id==R.raw.a1){
			return getAudioDecodedCacheDir(context)+"/A1.pcm";
		}
		if(id==R.raw.a2){
			return getAudioDecodedCacheDir(context)+"/A2.pcm";
		}
		if(id==R.raw.a3){
			return getAudioDecodedCacheDir(context)+"/A3.pcm";
		}
		if(id==R.raw.a4){
			return getAudioDecodedCacheDir(context)+"/A4.pcm";
		}
		if(id==R.raw.a5){
			return getAudioDecodedCacheDir(context)+"/A5.pcm";
		}
		if(id==R.raw.a6){
			return getAudioDecodedCacheDir(context)+"/A6.pcm";
		}
		if(id==R.raw.a7){
			return getAudioDecodedCacheDir(context)+"/A7.pcm";
		}
		if(id==R.raw.a8){
			return getAudioDecodedCacheDir(context)+"/A8.pcm";
		}
		if(id==R.raw.a9){
			return getAudioDecodedCacheDir(context)+"/A9.pcm";
		}
		if(id==R.raw.a10){
			return getAudioDecodedCacheDir(context)+"/A10.pcm";
		}
		if(id==R.raw.a11){
			return getAudioDecodedCacheDir(context)+"/A11.pcm";
		}
		if(id==R.raw.a12){
			return getAudioDecodedCacheDir(context)+"/A12.pcm";
		}
		if(id==R.raw.a13){
			return getAudioDecodedCacheDir(context)+"/A13.pcm";
		}
		if(id==R.raw.a14){
			return getAudioDecodedCacheDir(context)+"/A14.pcm";
		}
		if(id==R.raw.a15){
			return getAudioDecodedCacheDir(context)+"/A15.pcm";
		}
		if(id==R.raw.a16){
			return getAudioDecodedCacheDir(context)+"/A16.pcm";
		}
		if(id==R.raw.a17){
			return getAudioDecodedCacheDir(context)+"/A17.pcm";
		}
		if(id==R.raw.a18){
			return getAudioDecodedCacheDir(context)+"/A18.pcm";
		}
		if(id==R.raw.a19){
			return getAudioDecodedCacheDir(context)+"/A19.pcm";
		}
		if(id==R.raw.a20){
			return getAudioDecodedCacheDir(context)+"/A20.pcm";
		}

		// B group: resource b<n> maps to B<n>.pcm for n from 1 to 20. It uses the same rule as the
		// A group, the resource name in upper case, so R.raw.b7 gives <cache>/B7.pcm.
		if(id==R.raw.b1){
			return getAudioDecodedCacheDir(context)+"/B1.pcm";
		}
		if(id==R.raw.b2){
			return getAudioDecodedCacheDir(context)+"/B2.pcm";
		}
		if(id==R.raw.b3){
			return getAudioDecodedCacheDir(context)+"/B3.pcm";
		}
		if(id==R.raw.b4){
			return getAudioDecodedCacheDir(context)+"/B4.pcm";
		}
		if(id==R.raw.b5){
			return getAudioDecodedCacheDir(context)+"/B5.pcm";
		}
		if(id==R.raw.b6){
			return getAudioDecodedCacheDir(context)+"/B6.pcm";
		}
		if(id==R.raw.b7){
			return getAudioDecodedCacheDir(context)+"/B7.pcm";
		}
		if(id==R.raw.b8){
			return getAudioDecodedCacheDir(context)+"/B8.pcm";
		}
		if(id==R.raw.b9){
			return getAudioDecodedCacheDir(context)+"/B9.pcm";
		}
		if(id==R.raw.b10){
			return getAudioDecodedCacheDir(context)+"/B10.pcm";
		}
		if(id==R.raw.b11){
			return getAudioDecodedCacheDir(context)+"/B11.pcm";
		}
		if(id==R.raw.b12){
			return getAudioDecodedCacheDir(context)+"/B12.pcm";
		}
		if(id==R.raw.b13){
			return getAudioDecodedCacheDir(context)+"/B13.pcm";
		}
		if(id==R.raw.b14){
			return getAudioDecodedCacheDir(context)+"/B14.pcm";
		}
		if(id==R.raw.b15){
			return getAudioDecodedCacheDir(context)+"/B15.pcm";
		}
		if(id==R.raw.b16){
			return getAudioDecodedCacheDir(context)+"/B16.pcm";
		}
		if(id==R.raw.b17){
			return getAudioDecodedCacheDir(context)+"/B17.pcm";
		}
		if(id==R.raw.b18){
			return getAudioDecodedCacheDir(context)+"/B18.pcm";
		}
		if(id==R.raw.b19){
			return getAudioDecodedCacheDir(context)+"/B19.pcm";
		}
		if(id==R.raw.b20){
			return getAudioDecodedCacheDir(context)+"/B20.pcm";
		}

		// C group, c1 to c20. The cache file name is typed out in each branch and is not taken
		// from the resource, so renaming a raw resource does not rename its .pcm file. Both have
		// to be edited together, or two ids could end up sharing one cache file.
		if(id==R.raw.c1){
			return getAudioDecodedCacheDir(context)+"/C1.pcm";
		}
		if(id==R.raw.c2){
			return getAudioDecodedCacheDir(context)+"/C2.pcm";
		}
		if(id==R.raw.c3){
			return getAudioDecodedCacheDir(context)+"/C3.pcm";
		}
		if(id==R.raw.c4){
			return getAudioDecodedCacheDir(context)+"/C4.pcm";
		}
		if(id==R.raw.c5){
			return getAudioDecodedCacheDir(context)+"/C5.pcm";
		}
		if(id==R.raw.c6){
			return getAudioDecodedCacheDir(context)+"/C6.pcm";
		}
		if(id==R.raw.c7){
			return getAudioDecodedCacheDir(context)+"/C7.pcm";
		}
		if(id==R.raw.c8){
			return getAudioDecodedCacheDir(context)+"/C8.pcm";
		}
		if(id==R.raw.c9){
			return getAudioDecodedCacheDir(context)+"/C9.pcm";
		}
		if(id==R.raw.c10){
			return getAudioDecodedCacheDir(context)+"/C10.pcm";
		}
		if(id==R.raw.c11){
			return getAudioDecodedCacheDir(context)+"/C11.pcm";
		}
		if(id==R.raw.c12){
			return getAudioDecodedCacheDir(context)+"/C12.pcm";
		}
		if(id==R.raw.c13){
			return getAudioDecodedCacheDir(context)+"/C13.pcm";
		}
		if(id==R.raw.c14){
			return getAudioDecodedCacheDir(context)+"/C14.pcm";
		}
		if(id==R.raw.c15){
			return getAudioDecodedCacheDir(context)+"/C15.pcm";
		}
		if(id==R.raw.c16){
			return getAudioDecodedCacheDir(context)+"/C16.pcm";
		}
		if(id==R.raw.c17){
			return getAudioDecodedCacheDir(context)+"/C17.pcm";
		}
		if(id==R.raw.c18){
			return getAudioDecodedCacheDir(context)+"/C18.pcm";
		}
		if(id==R.raw.c19){
			return getAudioDecodedCacheDir(context)+"/C19.pcm";
		}
		if(id==R.raw.c20){
			return getAudioDecodedCacheDir(context)+"/C20.pcm";
		}

		// D group, d1 to d20. For example, R.raw.d12 matches only its own branch and gives
		// <cache>/D12.pcm. A number outside 1 to 20 has no branch and falls through to the null at
		// the end.
		if(id==R.raw.d1){
			return getAudioDecodedCacheDir(context)+"/D1.pcm";
		}
		if(id==R.raw.d2){
			return getAudioDecodedCacheDir(context)+"/D2.pcm";
		}
		if(id==R.raw.d3){
			return getAudioDecodedCacheDir(context)+"/D3.pcm";
		}
		if(id==R.raw.d4){
			return getAudioDecodedCacheDir(context)+"/D4.pcm";
		}
		if(id==R.raw.d5){
			return getAudioDecodedCacheDir(context)+"/D5.pcm";
		}
		if(id==R.raw.d6){
			return getAudioDecodedCacheDir(context)+"/D6.pcm";
		}
		if(id==R.raw.d7){
			return getAudioDecodedCacheDir(context)+"/D7.pcm";
		}
		if(id==R.raw.d8){
			return getAudioDecodedCacheDir(context)+"/D8.pcm";
		}
		if(id==R.raw.d9){
			return getAudioDecodedCacheDir(context)+"/D9.pcm";
		}
		if(id==R.raw.d10){
			return getAudioDecodedCacheDir(context)+"/D10.pcm";
		}
		if(id==R.raw.d11){
			return getAudioDecodedCacheDir(context)+"/D11.pcm";
		}
		if(id==R.raw.d12){
			return getAudioDecodedCacheDir(context)+"/D12.pcm";
		}
		if(id==R.raw.d13){
			return getAudioDecodedCacheDir(context)+"/D13.pcm";
		}
		if(id==R.raw.d14){
			return getAudioDecodedCacheDir(context)+"/D14.pcm";
		}
		if(id==R.raw.d15){
			return getAudioDecodedCacheDir(context)+"/D15.pcm";
		}
		if(id==R.raw.d16){
			return getAudioDecodedCacheDir(context)+"/D16.pcm";
		}
		if(id==R.raw.d17){
			return getAudioDecodedCacheDir(context)+"/D17.pcm";
		}
		if(id==R.raw.d18){
			return getAudioDecodedCacheDir(context)+"/D18.pcm";
		}
		if(id==R.raw.d19){
			return getAudioDecodedCacheDir(context)+"/D19.pcm";
		}
		if(id==R.raw.d20){
			return getAudioDecodedCacheDir(context)+"/D20.pcm";
		}

		// E group, e1 to e20. The resource names are lower case but the file names are upper case,
		// and the cache file has to be looked up with exactly this spelling wherever the file
		// system is case-sensitive.
		if(id==R.raw.e1){
			return getAudioDecodedCacheDir(context)+"/E1.pcm";
		}
		if(id==R.raw.e2){
			return getAudioDecodedCacheDir(context)+"/E2.pcm";
		}
		if(id==R.raw.e3){
			return getAudioDecodedCacheDir(context)+"/E3.pcm";
		}
		if(id==R.raw.e4){
			return getAudioDecodedCacheDir(context)+"/E4.pcm";
		}
		if(id==R.raw.e5){
			return getAudioDecodedCacheDir(context)+"/E5.pcm";
		}
		if(id==R.raw.e6){
			return getAudioDecodedCacheDir(context)+"/E6.pcm";
		}
		if(id==R.raw.e7){
			return getAudioDecodedCacheDir(context)+"/E7.pcm";
		}
		if(id==R.raw.e8){
			return getAudioDecodedCacheDir(context)+"/E8.pcm";
		}
		if(id==R.raw.e9){
			return getAudioDecodedCacheDir(context)+"/E9.pcm";
		}
		if(id==R.raw.e10){
			return getAudioDecodedCacheDir(context)+"/E10.pcm";
		}
		if(id==R.raw.e11){
			return getAudioDecodedCacheDir(context)+"/E11.pcm";
		}
		if(id==R.raw.e12){
			return getAudioDecodedCacheDir(context)+"/E12.pcm";
		}
		if(id==R.raw.e13){
			return getAudioDecodedCacheDir(context)+"/E13.pcm";
		}
		if(id==R.raw.e14){
			return getAudioDecodedCacheDir(context)+"/E14.pcm";
		}
		if(id==R.raw.e15){
			return getAudioDecodedCacheDir(context)+"/E15.pcm";
		}
		if(id==R.raw.e16){
			return getAudioDecodedCacheDir(context)+"/E16.pcm";
		}
		if(id==R.raw.e17){
			return getAudioDecodedCacheDir(context)+"/E17.pcm";
		}
		if(id==R.raw.e18){
			return getAudioDecodedCacheDir(context)+"/E18.pcm";
		}
		if(id==R.raw.e19){
			return getAudioDecodedCacheDir(context)+"/E19.pcm";
		}
		if(id==R.raw.e20){
			return getAudioDecodedCacheDir(context)+"/E20.pcm";
		}

		// F group, f1 to f20. It is the last of the six single-letter groups, which together give
		// 120 ids with 120 distinct file names.
		if(id==R.raw.f1){
			return getAudioDecodedCacheDir(context)+"/F1.pcm";
		}
		if(id==R.raw.f2){
			return getAudioDecodedCacheDir(context)+"/F2.pcm";
		}
		if(id==R.raw.f3){
			return getAudioDecodedCacheDir(context)+"/F3.pcm";
		}
		if(id==R.raw.f4){
			return getAudioDecodedCacheDir(context)+"/F4.pcm";
		}
		if(id==R.raw.f5){
			return getAudioDecodedCacheDir(context)+"/F5.pcm";
		}
		if(id==R.raw.f6){
			return getAudioDecodedCacheDir(context)+"/F6.pcm";
		}
		if(id==R.raw.f7){
			return getAudioDecodedCacheDir(context)+"/F7.pcm";
		}
		if(id==R.raw.f8){
			return getAudioDecodedCacheDir(context)+"/F8.pcm";
		}
		if(id==R.raw.f9){
			return getAudioDecodedCacheDir(context)+"/F9.pcm";
		}
		if(id==R.raw.f10){
			return getAudioDecodedCacheDir(context)+"/F10.pcm";
		}
		if(id==R.raw.f11){
			return getAudioDecodedCacheDir(context)+"/F11.pcm";
		}
		if(id==R.raw.f12){
			return getAudioDecodedCacheDir(context)+"/F12.pcm";
		}
		if(id==R.raw.f13){
			return getAudioDecodedCacheDir(context)+"/F13.pcm";
		}
		if(id==R.raw.f14){
			return getAudioDecodedCacheDir(context)+"/F14.pcm";
		}
		if(id==R.raw.f15){
			return getAudioDecodedCacheDir(context)+"/F15.pcm";
		}
		if(id==R.raw.f16){
			return getAudioDecodedCacheDir(context)+"/F16.pcm";
		}
		if(id==R.raw.f17){
			return getAudioDecodedCacheDir(context)+"/F17.pcm";
		}
		if(id==R.raw.f18){
			return getAudioDecodedCacheDir(context)+"/F18.pcm";
		}
		if(id==R.raw.f19){
			return getAudioDecodedCacheDir(context)+"/F19.pcm";
		}
		if(id==R.raw.f20){
			return getAudioDecodedCacheDir(context)+"/F20.pcm";
		}

		// The eg_ prefix carries into the file name as EG_, so R.raw.eg_a1 gives <cache>/EG_A1.pcm
		// and can never share a cache file with A1.pcm from the plain A group.
		if(id==R.raw.eg_a1){
			return getAudioDecodedCacheDir(context)+"/EG_A1.pcm";
		}
		if(id==R.raw.eg_a2){
			return getAudioDecodedCacheDir(context)+"/EG_A2.pcm";
		}
		if(id==R.raw.eg_a3){
			return getAudioDecodedCacheDir(context)+"/EG_A3.pcm";
		}
		if(id==R.raw.eg_a4){
			return getAudioDecodedCacheDir(context)+"/EG_A4.pcm";
		}
		if(id==R.raw.eg_a5){
			return getAudioDecodedCacheDir(context)+"/EG_A5.pcm";
		}
		if(id==R.raw.eg_a6){
			return getAudioDecodedCacheDir(context)+"/EG_A6.pcm";
		}
		if(id==R.raw.eg_a7){
			return getAudioDecodedCacheDir(context)+"/EG_A7.pcm";
		}
		if(id==R.raw.eg_a8){
			return getAudioDecodedCacheDir(context)+"/EG_A8.pcm";
		}
		if(id==R.raw.eg_a9){
			return getAudioDecodedCacheDir(context)+"/EG_A9.pcm";
		}
		if(id==R.raw.eg_a10){
			return getAudioDecodedCacheDir(context)+"/EG_A10.pcm";
		}
		if(id==R.raw.eg_a11){
			return getAudioDecodedCacheDir(context)+"/EG_A11.pcm";
		}
		if(id==R.raw.eg_a12){
			return getAudioDecodedCacheDir(context)+"/EG_A12.pcm";
		}
		if(id==R.raw.eg_a13){
			return getAudioDecodedCacheDir(context)+"/EG_A13.pcm";
		}
		if(id==R.raw.eg_a14){
			return getAudioDecodedCacheDir(context)+"/EG_A14.pcm";
		}
		if(id==R.raw.eg_a15){
			return getAudioDecodedCacheDir(context)+"/EG_A15.pcm";
		}
		if(id==R.raw.eg_a16){
			return getAudioDecodedCacheDir(context)+"/EG_A16.pcm";
		}
		if(id==R.raw.eg_a17){
			return getAudioDecodedCacheDir(context)+"/EG_A17.pcm";
		}
		if(id==R.raw.eg_a18){
			return getAudioDecodedCacheDir(context)+"/EG_A18.pcm";
		}
		if(id==R.raw.eg_a19){
			return getAudioDecodedCacheDir(context)+"/EG_A19.pcm";
		}
		if(id==R.raw.eg_a20){
			return getAudioDecodedCacheDir(context)+"/EG_A20.pcm";
		}

		// EG B group, eg_b1 to eg_b20. For example, R.raw.eg_b3 gives <cache>/EG_B3.pcm.
		if(id==R.raw.eg_b1){
			return getAudioDecodedCacheDir(context)+"/EG_B1.pcm";
		}
		if(id==R.raw.eg_b2){
			return getAudioDecodedCacheDir(context)+"/EG_B2.pcm";
		}
		if(id==R.raw.eg_b3){
			return getAudioDecodedCacheDir(context)+"/EG_B3.pcm";
		}
		if(id==R.raw.eg_b4){
			return getAudioDecodedCacheDir(context)+"/EG_B4.pcm";
		}
		if(id==R.raw.eg_b5){
			return getAudioDecodedCacheDir(context)+"/EG_B5.pcm";
		}
		if(id==R.raw.eg_b6){
			return getAudioDecodedCacheDir(context)+"/EG_B6.pcm";
		}
		if(id==R.raw.eg_b7){
			return getAudioDecodedCacheDir(context)+"/EG_B7.pcm";
		}
		if(id==R.raw.eg_b8){
			return getAudioDecodedCacheDir(context)+"/EG_B8.pcm";
		}
		if(id==R.raw.eg_b9){
			return getAudioDecodedCacheDir(context)+"/EG_B9.pcm";
		}
		if(id==R.raw.eg_b10){
			return getAudioDecodedCacheDir(context)+"/EG_B10.pcm";
		}
		if(id==R.raw.eg_b11){
			return getAudioDecodedCacheDir(context)+"/EG_B11.pcm";
		}
		if(id==R.raw.eg_b12){
			return getAudioDecodedCacheDir(context)+"/EG_B12.pcm";
		}
		if(id==R.raw.eg_b13){
			return getAudioDecodedCacheDir(context)+"/EG_B13.pcm";
		}
		if(id==R.raw.eg_b14){
			return getAudioDecodedCacheDir(context)+"/EG_B14.pcm";
		}
		if(id==R.raw.eg_b15){
			return getAudioDecodedCacheDir(context)+"/EG_B15.pcm";
		}
		if(id==R.raw.eg_b16){
			return getAudioDecodedCacheDir(context)+"/EG_B16.pcm";
		}
		if(id==R.raw.eg_b17){
			return getAudioDecodedCacheDir(context)+"/EG_B17.pcm";
		}
		if(id==R.raw.eg_b18){
			return getAudioDecodedCacheDir(context)+"/EG_B18.pcm";
		}
		if(id==R.raw.eg_b19){
			return getAudioDecodedCacheDir(context)+"/EG_B19.pcm";
		}
		if(id==R.raw.eg_b20){
			return getAudioDecodedCacheDir(context)+"/EG_B20.pcm";
		}

		// EG C group, eg_c1 to eg_c20, with the same upper-case rule. R.raw.eg_c20 gives
		// <cache>/EG_C20.pcm.
		if(id==R.raw.eg_c1){
			return getAudioDecodedCacheDir(context)+"/EG_C1.pcm";
		}
		if(id==R.raw.eg_c2){
			return getAudioDecodedCacheDir(context)+"/EG_C2.pcm";
		}
		if(id==R.raw.eg_c3){
			return getAudioDecodedCacheDir(context)+"/EG_C3.pcm";
		}
		if(id==R.raw.eg_c4){
			return getAudioDecodedCacheDir(context)+"/EG_C4.pcm";
		}
		if(id==R.raw.eg_c5){
			return getAudioDecodedCacheDir(context)+"/EG_C5.pcm";
		}
		if(id==R.raw.eg_c6){
			return getAudioDecodedCacheDir(context)+"/EG_C6.pcm";
		}
		if(id==R.raw.eg_c7){
			return getAudioDecodedCacheDir(context)+"/EG_C7.pcm";
		}
		if(id==R.raw.eg_c8){
			return getAudioDecodedCacheDir(context)+"/EG_C8.pcm";
		}
		if(id==R.raw.eg_c9){
			return getAudioDecodedCacheDir(context)+"/EG_C9.pcm";
		}
		if(id==R.raw.eg_c10){
			return getAudioDecodedCacheDir(context)+"/EG_C10.pcm";
		}
		if(id==R.raw.eg_c11){
			return getAudioDecodedCacheDir(context)+"/EG_C11.pcm";
		}
		if(id==R.raw.eg_c12){
			return getAudioDecodedCacheDir(context)+"/EG_C12.pcm";
		}
		if(id==R.raw.eg_c13){
			return getAudioDecodedCacheDir(context)+"/EG_C13.pcm";
		}
		if(id==R.raw.eg_c14){
			return getAudioDecodedCacheDir(context)+"/EG_C14.pcm";
		}
		if(id==R.raw.eg_c15){
			return getAudioDecodedCacheDir(context)+"/EG_C15.pcm";
		}
		if(id==R.raw.eg_c16){
			return getAudioDecodedCacheDir(context)+"/EG_C16.pcm";
		}
		if(id==R.raw.eg_c17){
			return getAudioDecodedCacheDir(context)+"/EG_C17.pcm";
		}
		if(id==R.raw.eg_c18){
			return getAudioDecodedCacheDir(context)+"/EG_C18.pcm";
		}
		if(id==R.raw.eg_c19){
			return getAudioDecodedCacheDir(context)+"/EG_C19.pcm";
		}
		if(id==R.raw.eg_c20){
			return getAudioDecodedCacheDir(context)+"/EG_C20.pcm";
		}

		// EG D group, eg_d1 to eg_d20. Each branch still calls getAudioDecodedCacheDir on its own,
		// so the cache folder check happens once per lookup, however deep the match is in this
		// chain.
		if(id==R.raw.eg_d1){
			return getAudioDecodedCacheDir(context)+"/EG_D1.pcm";
		}
		if(id==R.raw.eg_d2){
			return getAudioDecodedCacheDir(context)+"/EG_D2.pcm";
		}
		if(id==R.raw.eg_d3){
			return getAudioDecodedCacheDir(context)+"/EG_D3.pcm";
		}
		if(id==R.raw.eg_d4){
			return getAudioDecodedCacheDir(context)+"/EG_D4.pcm";
		}
		if(id==R.raw.eg_d5){
			return getAudioDecodedCacheDir(context)+"/EG_D5.pcm";
		}
		if(id==R.raw.eg_d6){
			return getAudioDecodedCacheDir(context)+"/EG_D6.pcm";
		}
		if(id==R.raw.eg_d7){
			return getAudioDecodedCacheDir(context)+"/EG_D7.pcm";
		}
		if(id==R.raw.eg_d8){
			return getAudioDecodedCacheDir(context)+"/EG_D8.pcm";
		}
		if(id==R.raw.eg_d9){
			return getAudioDecodedCacheDir(context)+"/EG_D9.pcm";
		}
		if(id==R.raw.eg_d10){
			return getAudioDecodedCacheDir(context)+"/EG_D10.pcm";
		}
		if(id==R.raw.eg_d11){
			return getAudioDecodedCacheDir(context)+"/EG_D11.pcm";
		}
		if(id==R.raw.eg_d12){
			return getAudioDecodedCacheDir(context)+"/EG_D12.pcm";
		}
		if(id==R.raw.eg_d13){
			return getAudioDecodedCacheDir(context)+"/EG_D13.pcm";
		}
		if(id==R.raw.eg_d14){
			return getAudioDecodedCacheDir(context)+"/EG_D14.pcm";
		}
		if(id==R.raw.eg_d15){
			return getAudioDecodedCacheDir(context)+"/EG_D15.pcm";
		}
		if(id==R.raw.eg_d16){
			return getAudioDecodedCacheDir(context)+"/EG_D16.pcm";
		}
		if(id==R.raw.eg_d17){
			return getAudioDecodedCacheDir(context)+"/EG_D17.pcm";
		}
		if(id==R.raw.eg_d18){
			return getAudioDecodedCacheDir(context)+"/EG_D18.pcm";
		}
		if(id==R.raw.eg_d19){
			return getAudioDecodedCacheDir(context)+"/EG_D19.pcm";
		}
		if(id==R.raw.eg_d20){
			return getAudioDecodedCacheDir(context)+"/EG_D20.pcm";
		}

		// EG E group, eg_e1 to eg_e20. For example, R.raw.eg_e5 gives <cache>/EG_E5.pcm.
		if(id==R.raw.eg_e1){
			return getAudioDecodedCacheDir(context)+"/EG_E1.pcm";
		}
		if(id==R.raw.eg_e2){
			return getAudioDecodedCacheDir(context)+"/EG_E2.pcm";
		}
		if(id==R.raw.eg_e3){
			return getAudioDecodedCacheDir(context)+"/EG_E3.pcm";
		}
		if(id==R.raw.eg_e4){
			return getAudioDecodedCacheDir(context)+"/EG_E4.pcm";
		}
		if(id==R.raw.eg_e5){
			return getAudioDecodedCacheDir(context)+"/EG_E5.pcm";
		}
		if(id==R.raw.eg_e6){
			return getAudioDecodedCacheDir(context)+"/EG_E6.pcm";
		}
		if(id==R.raw.eg_e7){
			return getAudioDecodedCacheDir(context)+"/EG_E7.pcm";
		}
		if(id==R.raw.eg_e8){
			return getAudioDecodedCacheDir(context)+"/EG_E8.pcm";
		}
		if(id==R.raw.eg_e9){
			return getAudioDecodedCacheDir(context)+"/EG_E9.pcm";
		}
		if(id==R.raw.eg_e10){
			return getAudioDecodedCacheDir(context)+"/EG_E10.pcm";
		}
		if(id==R.raw.eg_e11){
			return getAudioDecodedCacheDir(context)+"/EG_E11.pcm";
		}
		if(id==R.raw.eg_e12){
			return getAudioDecodedCacheDir(context)+"/EG_E12.pcm";
		}
		if(id==R.raw.eg_e13){
			return getAudioDecodedCacheDir(context)+"/EG_E13.pcm";
		}
		if(id==R.raw.eg_e14){
			return getAudioDecodedCacheDir(context)+"/EG_E14.pcm";
		}
		if(id==R.raw.eg_e15){
			return getAudioDecodedCacheDir(context)+"/EG_E15.pcm";
		}
		if(id==R.raw.eg_e16){
			return getAudioDecodedCacheDir(context)+"/EG_E16.pcm";
		}
		if(id==R.raw.eg_e17){
			return getAudioDecodedCacheDir(context)+"/EG_E17.pcm";
		}
		if(id==R.raw.eg_e18){
			return getAudioDecodedCacheDir(context)+"/EG_E18.pcm";
		}
		if(id==R.raw.eg_e19){
			return getAudioDecodedCacheDir(context)+"/EG_E19.pcm";
		}
		if(id==R.raw.eg_e20){
			return getAudioDecodedCacheDir(context)+"/EG_E20.pcm";
		}

		// EG F group, eg_f1 to eg_f20. It closes the EG set of six letters times 20, which is 120
		// ids.
		if(id==R.raw.eg_f1){
			return getAudioDecodedCacheDir(context)+"/EG_F1.pcm";
		}
		if(id==R.raw.eg_f2){
			return getAudioDecodedCacheDir(context)+"/EG_F2.pcm";
		}
		if(id==R.raw.eg_f3){
			return getAudioDecodedCacheDir(context)+"/EG_F3.pcm";
		}
		if(id==R.raw.eg_f4){
			return getAudioDecodedCacheDir(context)+"/EG_F4.pcm";
		}
		if(id==R.raw.eg_f5){
			return getAudioDecodedCacheDir(context)+"/EG_F5.pcm";
		}
		if(id==R.raw.eg_f6){
			return getAudioDecodedCacheDir(context)+"/EG_F6.pcm";
		}
		if(id==R.raw.eg_f7){
			return getAudioDecodedCacheDir(context)+"/EG_F7.pcm";
		}
		if(id==R.raw.eg_f8){
			return getAudioDecodedCacheDir(context)+"/EG_F8.pcm";
		}
		if(id==R.raw.eg_f9){
			return getAudioDecodedCacheDir(context)+"/EG_F9.pcm";
		}
		if(id==R.raw.eg_f10){
			return getAudioDecodedCacheDir(context)+"/EG_F10.pcm";
		}
		if(id==R.raw.eg_f11){
			return getAudioDecodedCacheDir(context)+"/EG_F11.pcm";
		}
		if(id==R.raw.eg_f12){
			return getAudioDecodedCacheDir(context)+"/EG_F12.pcm";
		}
		if(id==R.raw.eg_f13){
			return getAudioDecodedCacheDir(context)+"/EG_F13.pcm";
		}
		if(id==R.raw.eg_f14){
			return getAudioDecodedCacheDir(context)+"/EG_F14.pcm";
		}
		if(id==R.raw.eg_f15){
			return getAudioDecodedCacheDir(context)+"/EG_F15.pcm";
		}
		if(id==R.raw.eg_f16){
			return getAudioDecodedCacheDir(context)+"/EG_F16.pcm";
		}
		if(id==R.raw.eg_f17){
			return getAudioDecodedCacheDir(context)+"/EG_F17.pcm";
		}
		if(id==R.raw.eg_f18){
			return getAudioDecodedCacheDir(context)+"/EG_F18.pcm";
		}
		if(id==R.raw.eg_f19){
			return getAudioDecodedCacheDir(context)+"/EG_F19.pcm";
		}
		if(id==R.raw.eg_f20){
			return getAudioDecodedCacheDir(context)+"/EG_F20.pcm";
		}

		// The sir_ prefix carries into the file name as SIR_, so R.raw.sir_a1 gives
		// <cache>/SIR_A1.pcm and stays apart from both A1.pcm and EG_A1.pcm.
		if(id==R.raw.sir_a1){
			return getAudioDecodedCacheDir(context)+"/SIR_A1.pcm";
		}
		if(id==R.raw.sir_a2){
			return getAudioDecodedCacheDir(context)+"/SIR_A2.pcm";
		}
		if(id==R.raw.sir_a3){
			return getAudioDecodedCacheDir(context)+"/SIR_A3.pcm";
		}
		if(id==R.raw.sir_a4){
			return getAudioDecodedCacheDir(context)+"/SIR_A4.pcm";
		}
		if(id==R.raw.sir_a5){
			return getAudioDecodedCacheDir(context)+"/SIR_A5.pcm";
		}
		if(id==R.raw.sir_a6){
			return getAudioDecodedCacheDir(context)+"/SIR_A6.pcm";
		}
		if(id==R.raw.sir_a7){
			return getAudioDecodedCacheDir(context)+"/SIR_A7.pcm";
		}
		if(id==R.raw.sir_a8){
			return getAudioDecodedCacheDir(context)+"/SIR_A8.pcm";
		}
		if(id==R.raw.sir_a9){
			return getAudioDecodedCacheDir(context)+"/SIR_A9.pcm";
		}
		if(id==R.raw.sir_a10){
			return getAudioDecodedCacheDir(context)+"/SIR_A10.pcm";
		}
		if(id==R.raw.sir_a11){
			return getAudioDecodedCacheDir(context)+"/SIR_A11.pcm";
		}
		if(id==R.raw.sir_a12){
			return getAudioDecodedCacheDir(context)+"/SIR_A12.pcm";
		}
		if(id==R.raw.sir_a13){
			return getAudioDecodedCacheDir(context)+"/SIR_A13.pcm";
		}
		if(id==R.raw.sir_a14){
			return getAudioDecodedCacheDir(context)+"/SIR_A14.pcm";
		}
		if(id==R.raw.sir_a15){
			return getAudioDecodedCacheDir(context)+"/SIR_A15.pcm";
		}
		if(id==R.raw.sir_a16){
			return getAudioDecodedCacheDir(context)+"/SIR_A16.pcm";
		}
		if(id==R.raw.sir_a17){
			return getAudioDecodedCacheDir(context)+"/SIR_A17.pcm";
		}
		if(id==R.raw.sir_a18){
			return getAudioDecodedCacheDir(context)+"/SIR_A18.pcm";
		}
		if(id==R.raw.sir_a19){
			return getAudioDecodedCacheDir(context)+"/SIR_A19.pcm";
		}
		if(id==R.raw.sir_a20){
			return getAudioDecodedCacheDir(context)+"/SIR_A20.pcm";
		}
		// SIR B group, sir_b1 to sir_b20. For example, R.raw.sir_b11 gives <cache>/SIR_B11.pcm.
		if(id==R.raw.sir_b1){
			return getAudioDecodedCacheDir(context)+"/SIR_B1.pcm";
		}
		if(id==R.raw.sir_b2){
			return getAudioDecodedCacheDir(context)+"/SIR_B2.pcm";
		}
		if(id==R.raw.sir_b3){
			return getAudioDecodedCacheDir(context)+"/SIR_B3.pcm";
		}
		if(id==R.raw.sir_b4){
			return getAudioDecodedCacheDir(context)+"/SIR_B4.pcm";
		}
		if(id==R.raw.sir_b5){
			return getAudioDecodedCacheDir(context)+"/SIR_B5.pcm";
		}
		if(id==R.raw.sir_b6){
			return getAudioDecodedCacheDir(context)+"/SIR_B6.pcm";
		}
		if(id==R.raw.sir_b7){
			return getAudioDecodedCacheDir(context)+"/SIR_B7.pcm";
		}
		if(id==R.raw.sir_b8){
			return getAudioDecodedCacheDir(context)+"/SIR_B8.pcm";
		}
		if(id==R.raw.sir_b9){
			return getAudioDecodedCacheDir(context)+"/SIR_B9.pcm";
		}
		if(id==R.raw.sir_b10){
			return getAudioDecodedCacheDir(context)+"/SIR_B10.pcm";
		}
		if(id==R.raw.sir_b11){
			return getAudioDecodedCacheDir(context)+"/SIR_B11.pcm";
		}
		if(id==R.raw.sir_b12){
			return getAudioDecodedCacheDir(context)+"/SIR_B12.pcm";
		}
		if(id==R.raw.sir_b13){
			return getAudioDecodedCacheDir(context)+"/SIR_B13.pcm";
		}
		if(id==R.raw.sir_b14){
			return getAudioDecodedCacheDir(context)+"/SIR_B14.pcm";
		}
		if(id==R.raw.sir_b15){
			return getAudioDecodedCacheDir(context)+"/SIR_B15.pcm";
		}
		if(id==R.raw.sir_b16){
			return getAudioDecodedCacheDir(context)+"/SIR_B16.pcm";
		}
		if(id==R.raw.sir_b17){
			return getAudioDecodedCacheDir(context)+"/SIR_B17.pcm";
		}
		if(id==R.raw.sir_b18){
			return getAudioDecodedCacheDir(context)+"/SIR_B18.pcm";
		}
		if(id==R.raw.sir_b19){
			return getAudioDecodedCacheDir(context)+"/SIR_B19.pcm";
		}
		if(id==R.raw.sir_b20){
			return getAudioDecodedCacheDir(context)+"/SIR_B20.pcm";
		}
		// SIR C group, sir_c1 to sir_c20, named by the same SIR_ plus upper-case rule.
		if(id==R.raw.sir_c1){
			return getAudioDecodedCacheDir(context)+"/SIR_C1.pcm";
		}
		if(id==R.raw.sir_c2){
			return getAudioDecodedCacheDir(context)+"/SIR_C2.pcm";
		}
		if(id==R.raw.sir_c3){
			return getAudioDecodedCacheDir(context)+"/SIR_C3.pcm";
		}
		if(id==R.raw.sir_c4){
			return getAudioDecodedCacheDir(context)+"/SIR_C4.pcm";
		}
		if(id==R.raw.sir_c5){
			return getAudioDecodedCacheDir(context)+"/SIR_C5.pcm";
		}
		if(id==R.raw.sir_c6){
			return getAudioDecodedCacheDir(context)+"/SIR_C6.pcm";
		}
		if(id==R.raw.sir_c7){
			return getAudioDecodedCacheDir(context)+"/SIR_C7.pcm";
		}
		if(id==R.raw.sir_c8){
			return getAudioDecodedCacheDir(context)+"/SIR_C8.pcm";
		}
		if(id==R.raw.sir_c9){
			return getAudioDecodedCacheDir(context)+"/SIR_C9.pcm";
		}
		if(id==R.raw.sir_c10){
			return getAudioDecodedCacheDir(context)+"/SIR_C10.pcm";
		}
		if(id==R.raw.sir_c11){
			return getAudioDecodedCacheDir(context)+"/SIR_C11.pcm";
		}
		if(id==R.raw.sir_c12){
			return getAudioDecodedCacheDir(context)+"/SIR_C12.pcm";
		}
		if(id==R.raw.sir_c13){
			return getAudioDecodedCacheDir(context)+"/SIR_C13.pcm";
		}
		if(id==R.raw.sir_c14){
			return getAudioDecodedCacheDir(context)+"/SIR_C14.pcm";
		}
		if(id==R.raw.sir_c15){
			return getAudioDecodedCacheDir(context)+"/SIR_C15.pcm";
		}
		if(id==R.raw.sir_c16){
			return getAudioDecodedCacheDir(context)+"/SIR_C16.pcm";
		}
		if(id==R.raw.sir_c17){
			return getAudioDecodedCacheDir(context)+"/SIR_C17.pcm";
		}
		if(id==R.raw.sir_c18){
			return getAudioDecodedCacheDir(context)+"/SIR_C18.pcm";
		}
		if(id==R.raw.sir_c19){
			return getAudioDecodedCacheDir(context)+"/SIR_C19.pcm";
		}
		if(id==R.raw.sir_c20){
			return getAudioDecodedCacheDir(context)+"/SIR_C20.pcm";
		}
		// SIR D group, sir_d1 to sir_d20. For example, R.raw.sir_d9 gives <cache>/SIR_D9.pcm.
		if(id==R.raw.sir_d1){
			return getAudioDecodedCacheDir(context)+"/SIR_D1.pcm";
		}
		if(id==R.raw.sir_d2){
			return getAudioDecodedCacheDir(context)+"/SIR_D2.pcm";
		}
		if(id==R.raw.sir_d3){
			return getAudioDecodedCacheDir(context)+"/SIR_D3.pcm";
		}
		if(id==R.raw.sir_d4){
			return getAudioDecodedCacheDir(context)+"/SIR_D4.pcm";
		}
		if(id==R.raw.sir_d5){
			return getAudioDecodedCacheDir(context)+"/SIR_D5.pcm";
		}
		if(id==R.raw.sir_d6){
			return getAudioDecodedCacheDir(context)+"/SIR_D6.pcm";
		}
		if(id==R.raw.sir_d7){
			return getAudioDecodedCacheDir(context)+"/SIR_D7.pcm";
		}
		if(id==R.raw.sir_d8){
			return getAudioDecodedCacheDir(context)+"/SIR_D8.pcm";
		}
		if(id==R.raw.sir_d9){
			return getAudioDecodedCacheDir(context)+"/SIR_D9.pcm";
		}
		if(id==R.raw.sir_d10){
			return getAudioDecodedCacheDir(context)+"/SIR_D10.pcm";
		}
		if(id==R.raw.sir_d11){
			return getAudioDecodedCacheDir(context)+"/SIR_D11.pcm";
		}
		if(id==R.raw.sir_d12){
			return getAudioDecodedCacheDir(context)+"/SIR_D12.pcm";
		}
		if(id==R.raw.sir_d13){
			return getAudioDecodedCacheDir(context)+"/SIR_D13.pcm";
		}
		if(id==R.raw.sir_d14){
			return getAudioDecodedCacheDir(context)+"/SIR_D14.pcm";
		}
		if(id==R.raw.sir_d15){
			return getAudioDecodedCacheDir(context)+"/SIR_D15.pcm";
		}
		if(id==R.raw.sir_d16){
			return getAudioDecodedCacheDir(context)+"/SIR_D16.pcm";
		}
		if(id==R.raw.sir_d17){
			return getAudioDecodedCacheDir(context)+"/SIR_D17.pcm";
		}
		if(id==R.raw.sir_d18){
			return getAudioDecodedCacheDir(context)+"/SIR_D18.pcm";
		}
		if(id==R.raw.sir_d19){
			return getAudioDecodedCacheDir(context)+"/SIR_D19.pcm";
		}
		if(id==R.raw.sir_d20){
			return getAudioDecodedCacheDir(context)+"/SIR_D20.pcm";
		}
		// SIR E group, sir_e1 to sir_e20. Each group is tested in order after the 240 plain and EG
		// ids, so a lookup here runs through every earlier comparison first.
		if(id==R.raw.sir_e1){
			return getAudioDecodedCacheDir(context)+"/SIR_E1.pcm";
		}
		if(id==R.raw.sir_e2){
			return getAudioDecodedCacheDir(context)+"/SIR_E2.pcm";
		}
		if(id==R.raw.sir_e3){
			return getAudioDecodedCacheDir(context)+"/SIR_E3.pcm";
		}
		if(id==R.raw.sir_e4){
			return getAudioDecodedCacheDir(context)+"/SIR_E4.pcm";
		}
		if(id==R.raw.sir_e5){
			return getAudioDecodedCacheDir(context)+"/SIR_E5.pcm";
		}
		if(id==R.raw.sir_e6){
			return getAudioDecodedCacheDir(context)+"/SIR_E6.pcm";
		}
		if(id==R.raw.sir_e7){
			return getAudioDecodedCacheDir(context)+"/SIR_E7.pcm";
		}
		if(id==R.raw.sir_e8){
			return getAudioDecodedCacheDir(context)+"/SIR_E8.pcm";
		}
		if(id==R.raw.sir_e9){
			return getAudioDecodedCacheDir(context)+"/SIR_E9.pcm";
		}
		if(id==R.raw.sir_e10){
			return getAudioDecodedCacheDir(context)+"/SIR_E10.pcm";
		}
		if(id==R.raw.sir_e11){
			return getAudioDecodedCacheDir(context)+"/SIR_E11.pcm";
		}
		if(id==R.raw.sir_e12){
			return getAudioDecodedCacheDir(context)+"/SIR_E12.pcm";
		}
		if(id==R.raw.sir_e13){
			return getAudioDecodedCacheDir(context)+"/SIR_E13.pcm";
		}
		if(id==R.raw.sir_e14){
			return getAudioDecodedCacheDir(context)+"/SIR_E14.pcm";
		}
		if(id==R.raw.sir_e15){
			return getAudioDecodedCacheDir(context)+"/SIR_E15.pcm";
		}
		if(id==R.raw.sir_e16){
			return getAudioDecodedCacheDir(context)+"/SIR_E16.pcm";
		}
		if(id==R.raw.sir_e17){
			return getAudioDecodedCacheDir(context)+"/SIR_E17.pcm";
		}
		if(id==R.raw.sir_e18){
			return getAudioDecodedCacheDir(context)+"/SIR_E18.pcm";
		}
		if(id==R.raw.sir_e19){
			return getAudioDecodedCacheDir(context)+"/SIR_E19.pcm";
		}
		if(id==R.raw.sir_e20){
			return getAudioDecodedCacheDir(context)+"/SIR_E20.pcm";
		}
		// SIR F group, sir_f1 to sir_f20. It closes the SIR set of 120 ids, so the three lettered
		// sets together give 360 ids.
		if(id==R.raw.sir_f1){
			return getAudioDecodedCacheDir(context)+"/SIR_F1.pcm";
		}
		if(id==R.raw.sir_f2){
			return getAudioDecodedCacheDir(context)+"/SIR_F2.pcm";
		}
		if(id==R.raw.sir_f3){
			return getAudioDecodedCacheDir(context)+"/SIR_F3.pcm";
		}
		if(id==R.raw.sir_f4){
			return getAudioDecodedCacheDir(context)+"/SIR_F4.pcm";
		}
		if(id==R.raw.sir_f5){
			return getAudioDecodedCacheDir(context)+"/SIR_F5.pcm";
		}
		if(id==R.raw.sir_f6){
			return getAudioDecodedCacheDir(context)+"/SIR_F6.pcm";
		}
		if(id==R.raw.sir_f7){
			return getAudioDecodedCacheDir(context)+"/SIR_F7.pcm";
		}
		if(id==R.raw.sir_f8){
			return getAudioDecodedCacheDir(context)+"/SIR_F8.pcm";
		}
		if(id==R.raw.sir_f9){
			return getAudioDecodedCacheDir(context)+"/SIR_F9.pcm";
		}
		if(id==R.raw.sir_f10){
			return getAudioDecodedCacheDir(context)+"/SIR_F10.pcm";
		}
		if(id==R.raw.sir_f11){
			return getAudioDecodedCacheDir(context)+"/SIR_F11.pcm";
		}
		if(id==R.raw.sir_f12){
			return getAudioDecodedCacheDir(context)+"/SIR_F12.pcm";
		}
		if(id==R.raw.sir_f13){
			return getAudioDecodedCacheDir(context)+"/SIR_F13.pcm";
		}
		if(id==R.raw.sir_f14){
			return getAudioDecodedCacheDir(context)+"/SIR_F14.pcm";
		}
		if(id==R.raw.sir_f15){
			return getAudioDecodedCacheDir(context)+"/SIR_F15.pcm";
		}
		if(id==R.raw.sir_f16){
			return getAudioDecodedCacheDir(context)+"/SIR_F16.pcm";
		}
		if(id==R.raw.sir_f17){
			return getAudioDecodedCacheDir(context)+"/SIR_F17.pcm";
		}
		if(id==R.raw.sir_f18){
			return getAudioDecodedCacheDir(context)+"/SIR_F18.pcm";
		}
		if(id==R.raw.sir_f19){
			return getAudioDecodedCacheDir(context)+"/SIR_F19.pcm";
		}
		if(id==R.raw.sir_f20){
			return getAudioDecodedCacheDir(context)+"/SIR_F20.pcm";
		}

		// The flap resources have no letter group. flap1 to flap3 map to FLAP1.pcm to FLAP3.pcm in
		// the same cache folder.
		if(id==R.raw.flap1){
			return getAudioDecodedCacheDir(context)+"/FLAP1.pcm";
		}
		if(id==R.raw.flap2){
			return getAudioDecodedCacheDir(context)+"/FLAP2.pcm";
		}
		if(id==R.raw.flap3){
			return getAudioDecodedCacheDir(context)+"/FLAP3.pcm";
		}
		// A single resource with no number. R.raw.thump gives <cache>/THUMP.pcm, the last of the
		// 364 ids this method knows.
		if(id==R.raw.thump){
			return getAudioDecodedCacheDir(context)+"/THUMP.pcm";
		}

		
		// Reached for any id not listed above. On this path getAudioDecodedCacheDir is not called,
		// so an unknown id leaves the disk untouched, and callers must test for null before they
		// use the result as a file path.
		return null;

	}
}
