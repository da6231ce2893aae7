/*
 * Packs files into a zip archive and unpacks archives again, with entry names encoded as GBK. The
 * caller builds a tree of ZipElement nodes, either by hand or from a directory through
 * getSubFiles. zip(OutputStream, ZipElement) then walks that tree recursively through zip_sub and
 * writes one entry per file element, using each node's name as a folder prefix. unZip either
 * restores the entries under an output directory, refusing any entry that resolves outside it, or
 * joins every entry's bytes into one output stream. The only shared state is the lazily created
 * singleton returned by getInstance.
 */
package com.drateto.ymf.zip;

import com.drateto.ymf.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * zip压缩工具<br />
 * 压缩工具可以进行目录或者文件的压缩处理<br />
 * 提供一个基本的压缩实现方法,具体的压缩可以通过构造相应的压缩包对象来完成<br />
 * <p>默认以<code>GBK</code>格式编码压缩包</p>
 */
public class Compressor {

	/**
	 * Node of the archive tree. A non-empty name adds one folder level, elements are the files at
	 * that level, and children are nested folders.
	 */
	public static class ZipElement{

		/**
		 * 当前节点的子节点
		 */
		private final List<ZipElement> children = new ArrayList<ZipElement>();
		/**
		 * 当前节点的文件元素列表
		 */
		private final List<FileElement>  elements = new ArrayList<FileElement>();
		/**
		 * 当前节点的名称
		 */
		private String name;
		
		/**
		 * 得到子节点
		 *@return
		 */
		public List<ZipElement> getChildren(){
			return children;
		}
		
		/**
		 * 得到文件列表
		 *@return
		 */
		public List<FileElement> getElements(){
			return elements;
		}
		
		/**
		 * 向当前节点增加一个子节点<br />
		 * 子节点的name不能为空
		 *@param c
		 */
		public void addChildren(ZipElement c){
			// Only the root may be unnamed, because an unnamed child would add no folder level and
			// its files would land in the parent's folder.
			if(Tools.string.isEmpty(c.getName()))throw new RuntimeException("最有根节点的名称才能为空");
			this.children.add(c);
		}

		/**
		 * 从当前节点移除一个子节点
		 *@param e
		 *@return
		 */
		public boolean removeChildren(ZipElement e){
			return this.children.remove(e);
		}
		
		/**
		 * 向当前节点添加一个文件元素
		 *@param f	要添加的文件
		 *@return
		 */
		public FileElement addElement(File f){
			FileElement e = new FileElement(f);
			this.elements.add(e);
			return e;
		}

		/**
		 * 向当前节点添加一个文件元素
		 *@param name	元素在zip中保存的路径+名称
		 *@param is		要压缩的元素的输入流<br />
		 *				当压缩完成后,将自动关闭流
		 *@return
		 */
		public FileElement addElement(String name,InputStream is){
			return addElement(name, is,-1);
		}

		/**
		 * 向当前节点添加一个文件元素
		 *@param name	元素在zip中保存的路径+名称
		 *@param is		要压缩的元素的输入流<br />
		 *				当压缩完成后,将自动关闭流
		 *@param size	压缩流的长度(可选)
		 *@return
		 */
		public FileElement addElement(String name,InputStream is,long size){
			try {
				// A size of zero or less, such as the -1 passed by the two-argument overload,
				// falls back to is.available(). That value only counts the bytes readable without
				// blocking.
				size = size <=0 ?is.available():size;
				FileElement e = new FileElement(is,name,size);
				this.elements.add(e);
				return e;
			} catch (IOException e) {
				// The IOException is rethrown unchecked and keeps only its message.
				throw new RuntimeException(e.getMessage());
			}
		}

		/**
		 * 取得当前节点的名称
		 *@return
		 */
		public String getName() {
			return name;
		}

		/**
		 * 设置当前节点的名称
		 *@param name
		 */
		public void setName(String name) {
			this.name = name;
		}
	}
	
	private static Compressor comper = null;
	/**
	 * 文件读取时的缓冲区大小[32K]
	 */
	private static final int READ_BUFSIZE = 1024*32;

//	-----------------------------------construct Method---------------------------------------------
	/**
	 * very Simple design
	 */
	private Compressor(){}

	/**
	 * Test
	 * @param arg
	 */
	public static void main(String[] arg){
		try{
			Compressor c = Compressor.getInstance();
			File source = new File("E:/woks/worksapce/nginx/nginx-1.7.3_window");
			File zipTargetFile = new File("d:/tmp/aa.zip");
			if(!zipTargetFile.getParentFile().exists()){
				zipTargetFile.getParentFile().mkdirs();
			}
			// Packs the folder with its own name kept as the top folder, then unpacks the result
			// into another directory.
			c.zip(source,zipTargetFile,true);
			c.unZip(zipTargetFile.toString(),"d:/tmp/logs");
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
//	-----------------------------------------Methods--------------------------------------------
	
	/**
	 * @return	返回一个单例的zip工具
	 */
	public static Compressor getInstance(){
		// Created on first use and reused by every later call.
		if(comper==null){
			comper = new Compressor();
		}
		return comper;
	}

	/**
	 * 以zip的方式将参数列表部分文件<code>zip</code>压缩
	 * @param source 	要压缩的文件资源
	 * @param zipTargetFile		压缩包保存到的目标文件
	 * @throws IOException
	 */
	public void zip(File source,File zipTargetFile) throws IOException{
		this.zip(source,zipTargetFile,false);
	}
	
	/**
	 * 以zip的方式将参数列表部分文件<code>zip</code>压缩
	 * 如果keepRootName为true,则zip的根节点的名称将做为参数中<code>source</code>的文件夹名称${source.name}<br />
	 * 否则直接将source目录里面的内容作为压缩包的根节点文件列表
	 * @param source 	要压缩的文件资源
	 * @param zipTargetFile		压缩包保存到的目标文件
	 * @param keepRootName	是否保留根节点名称<br />
	 * 			True:将source目录名做为一个独立的根目录添加到压缩包中.<br />
	 * 			False:则zip的根节点的名称为无 ( name="" )<br />
	 * 		          当参数 source是文件时,根节点的名称将为文件名
	 * @throws IOException
	 */
	public void zip(File source,File zipTargetFile,boolean keepRootName) throws IOException{
		// A missing source is reported as a NullPointerException, not as an IOException.
		if(!source.exists()) throw new NullPointerException("传入zip()方法的第一个参数不是一个文件,也不是一个文件夹(或是不存在)。");
		OutputStream os = null;
		try{
			ZipElement elements = null;
			if(source.isFile()){
				// The root node is left unnamed, so the single file is stored at the top of the
				// archive.
				elements = new ZipElement();
				elements.addElement(source);
			}else{
				elements = this.getSubFiles(source);
				// Example: source "logs" holding a.txt gives the entry "logs/a.txt" when
				// keepRootName is true and "a.txt" when it is false.
				if(!keepRootName)elements.setName(null);
			}
			os = new FileOutputStream(zipTargetFile);
			this.zip(os, elements);
		}finally{
			// Closes the target file stream whether zipping succeeds or throws.
			Tools.io.close(os);
		}
	}
	
	/**
	 * 压缩子方法
	 *@param zos
	 *@param elements
	 *@param path	
	 *@throws IOException
	 */
	private String zip_sub(ZipOutputStream zos , ZipElement elements,String path) throws IOException{
		InputStream is = null;
		try{
			String entryName="";
			// Ensures a non-empty base path ends in a separator. For example, "logs" becomes
			// "logs/", "logs/" stays as it is, and null or "" gives no prefix.
			if(Tools.string.isEmpty(path))
				entryName="";
			else
				entryName = path.charAt(path.length()-1)=='/'||path.charAt(path.length()-1)=='\\'
						?path:path+"/";
			//如果是需要一层自己的文件夹的情况
			if(!Tools.string.isEmpty(elements.getName())){
				entryName = entryName + elements.getName() + "/";
			}
			
			byte[] buf = new byte[READ_BUFSIZE];
			int readSize=0;
			for(FileElement e:elements.getElements()){
				String absoluteName = entryName + e.getName();	//相对当前目录的路径名称
				ZipEntry ze = new ZipEntry(absoluteName);
				ze.setSize(e.getSize());	//写入文件大小
				ze.setTime(e.getLastModified());		//写入文件最后一次修改时间
				zos.putNextEntry(ze);
				is = e.getStream();
				if(is==null){
					is = new FileInputStream(e.getFile());
				}
				
				while((readSize = is.read(buf, 0, READ_BUFSIZE)) != -1){
					zos.write(buf, 0, readSize);
				}
				// Each input is closed as soon as its entry is copied, so open handles do not pile
				// up. The finally block covers a failure during the copy.
				is.close();
				zos.closeEntry();
			}
			
			//childs
			for(ZipElement e : elements.getChildren()){
				// Children receive this node's prefix, so nesting builds names such as
				// "root/sub/file.txt".
				this.zip_sub(zos, e,entryName);
			}
			
			// Returns the prefix this node used, which zip() ignores.
			return entryName;
		}finally{
			Tools.io.close(is);
		}
	}
	
	/**
	 * 将zip打包信息写入到指定的zip文件中
	 *@param os
	 *@param elements
	 *@throws IOException
	 */
	public void zip(OutputStream os,ZipElement elements) throws IOException{
		ZipOutputStream zos = null;
		try{
			// Entry names are written as GBK, the same encoding unZip uses to read them.
			zos = new ZipOutputStream(os,"GBK");
			
			// A null base path means the root's entries start at the top of the archive.
			this.zip_sub(zos,elements,null);
			
		}finally{
			
			//关闭流
			this.closeElementStream(elements);
			zos.close();
		}
	}
	
	/**
	 * 关闭元素流
	 *@param elements
	 */
	private void closeElementStream(ZipElement elements){
		// Closes any stream an element still holds, also after a failure, so streams passed to
		// addElement are closed as its javadoc promises.
		for(FileElement e:elements.getElements()){
			InputStream is = e.getStreamNotCreate();
			Tools.io.close(is);
		}
		for(ZipElement e:elements.getChildren()){
			this.closeElementStream(e);
		}
	}

	/**
	 * 获取指定文件夹下的所有子文件列表(递归)
	 * @param dir 要查询子文件的文件夹
	 * @return 返回文件夹
	 */
	private ZipElement getSubFiles(File dir){
		ZipElement rs = new ZipElement();
		rs.setName(dir.getName());
		
		File[] tmp = dir.listFiles();
		// Files become elements and subdirectories become named child nodes, recursively. Anything
		// that is neither is skipped, and an empty directory adds no entry.
		for (int i = 0; i < tmp.length; i++) {
			if (tmp[i].isFile()) {
				rs.addElement(tmp[i]);
			} else if (tmp[i].isDirectory()) {
				ZipElement sub = this.getSubFiles(tmp[i]);
				rs.addChildren(sub);
			}
		}
		return rs;
	}

	/**
	 * 将一个名为 zipFileName的zip文件解压到outDir的临时文件夹目录中。
	 *
	 * @param zipFileName	要解压的zip文件名称
	 * @param outDir	要将zip文件解压到的临时文件夹
	 * @throws IOException
	 */
	public void unZip(String zipFileName,String outDir) throws IOException{
		InputStream is = null;
		ZipInputStream zips = null;
		try {
			File sourceZip = new File(zipFileName);
			if(!sourceZip.isFile())throw new RuntimeException("源文件不存在:"+zipFileName);
			File out = new File(outDir);
			// The output directory is created when missing, and the method fails if that is not
			// possible.
			if(!(out.isDirectory() || out.mkdirs())) throw new RuntimeException("解压到指定目录不存在:"+outDir);
			
			//解压条目只允许落在解压目录之内
			String outCanonical = out.getCanonicalPath();
			// The trailing separator makes the prefix check exact. For example, "/tmp/out" must
			// not accept "/tmp/out2/x".
			String outPrefix = outCanonical.endsWith(File.separator) ? outCanonical : outCanonical + File.separator;
			
			is = new FileInputStream(sourceZip);
			zips = new ZipInputStream(is,"GBK");
			ZipEntry ze = null;
			byte[] buf = new byte[READ_BUFSIZE];
			while ((ze = zips.getNextEntry()) != null) {
				String finalPath = outDir + File.separator + ze.getName();
				File file = new File(finalPath);
				String fileCanonical = file.getCanonicalPath();
				// An entry such as "../evil.txt" resolves outside the output directory, so the
				// whole extraction stops with an IOException. An entry that resolves to the
				// directory itself is allowed.
				if (!fileCanonical.equals(outCanonical) && !fileCanonical.startsWith(outPrefix)) {
					throw new IOException("压缩包条目超出解压目录:" + ze.getName());
				}
				if (ze.isDirectory()) {
					// Directory entries only create folders, while file entries first create any
					// missing parent folders.
					file.mkdirs();
				} else {
					File pf = file.getParentFile();
					if (!pf.exists()) {
						pf.mkdirs();
					}
					file.createNewFile();
					// Closed also when reading or writing the entry fails.
					try (OutputStream os = new FileOutputStream(file)) {
						int readLen = 0;
						readLen = zips.read(buf, 0, READ_BUFSIZE);
						while (readLen != -1) {
							os.write(buf, 0, readLen);
							readLen = zips.read(buf, 0, READ_BUFSIZE);
						}
					}
					// Moves past the rest of the current entry before the next getNextEntry call.
					zips.closeEntry();
				}
			}
		} finally {
			// Closes the zip stream first and then the underlying file stream, in every case.
			Tools.io.close(zips);
			Tools.io.close(is);
		}

	}

	/**
	 * 将一个zip格式的压缩流解压到指定位置
	 *
	 * @param is	zip压缩流
	 * @param os	zip压缩流解压后要输出的流
	 * @throws IOException
	 */
	public String unZip(InputStream is,OutputStream os) throws IOException{
		// Writes the bytes of every entry one after another into the single os, with no separators
		// between them.
		ZipInputStream zips = new ZipInputStream(is,"GBK");
		String elementName = "";
		ZipEntry ze = null;
		byte[] buf = new byte[READ_BUFSIZE];
		while((ze= zips.getNextEntry())!=null){
			elementName = ze.getName();
			int readLen =0;
			readLen = zips.read(buf,0,READ_BUFSIZE);
			while(readLen!=-1){
				os.write(buf,0,readLen);
				readLen = zips.read(buf,0,READ_BUFSIZE);
			}
			zips.closeEntry();
		}
		// Closed once, after the last entry, so every entry can be written to it.
		os.close();
		// Returns the name of the last entry, or "" when the archive has no entries.
		return elementName;
	}
}
