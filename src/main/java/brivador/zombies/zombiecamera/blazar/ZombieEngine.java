/*
 * Holds a native GL bridge and the paths of mesh, point and texture resources under one base
 * directory. The constructor sets the bridge's generation mode before calling initJNI. Every path
 * is computed once, there, by appending a fixed file name to the base.
 */
package brivador.zombies.zombiecamera.blazar;

import brivador.zombies.zombiecamera.ZombieALAppController;

import com.apptly.glJni.GL2JNILib;

public class ZombieEngine {
	
	protected GL2JNILib gl2jniLib;
	protected String faceModifyPath;
	protected String face_meshpath;
	protected String fatb_mesh_path;
	protected String mrph_mesh_path;
	protected String mrph_point_path;
	protected String teeth_texture_path;
	protected String teeth2_texture_path;
	
	public ZombieEngine(String rslPath) {
		// The base is joined to file names with no separator added, so it must end with one:
		// "dir/" gives "dir/face_mesh.bin".
		faceModifyPath = rslPath;
		gl2jniLib = new GL2JNILib();
		gl2jniLib.setGenMode(ZombieALAppController.getGenMode());
		gl2jniLib.initJNI();
		face_meshpath = faceModifyPath +"face_mesh.bin";
		fatb_mesh_path = faceModifyPath +"brft_mesh.bin";
		mrph_mesh_path = faceModifyPath +"age_mrph_mesh.bin";
		mrph_point_path = faceModifyPath +"mrph_point.txt";	
		teeth_texture_path = faceModifyPath +"teeth.tga";
		teeth2_texture_path = faceModifyPath +"teeth_old.tga";
	}

	
	
	
	public GL2JNILib getGl2jniLib() {
		return gl2jniLib;
	}

	public String getFaceModifyPath() {
		return faceModifyPath;
	}

	public String getFace_meshpath() {
		return face_meshpath;
	}

	public String getFatb_mesh_path() {
		return fatb_mesh_path;
	}

	public String getMrph_mesh_path() {
		return mrph_mesh_path;
	}

	public String getMrph_point_path() {
		return mrph_point_path;
	}

	public String getTeeth_texture_path() {
		return teeth_texture_path;
	}

	public String getTeeth2_texture_path() {
		return teeth2_texture_path;
	}

	
	
}
