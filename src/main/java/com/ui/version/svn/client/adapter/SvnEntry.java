/*
 * Holds a fixed snapshot of one SVN listing entry, together with the path relative to the
 * repository root where it was found. It implements ISVNDirEntry, so it can be used wherever a
 * library directory entry is expected. Every field is final and is set once in the constructor.
 */
package com.ui.version.svn.client.adapter;

import java.util.Date;

import org.tigris.subversion.svnclientadapter.ISVNDirEntry;
import org.tigris.subversion.svnclientadapter.SVNNodeKind;
import org.tigris.subversion.svnclientadapter.SVNRevision;

/**
 * svn文件信息
 */
public class SvnEntry implements ISVNDirEntry {

    /**
     * 相对于SVN ROOT URL地址的文件路径
     */
    private final String relativeRootPath;

    /**
     * 文件名 / URL
     */
    private final String path;

    /**
     * 上一次修改版本
     */
    private final SVNRevision.Number revision;

    /**
     * 文件类型（目录/文件）
     */
    private final SVNNodeKind nodeKind;

    /**
     * 上一次修改作者
     */
    private final String lastCommitAuthor;

    /**
     * 上一次修改时间
     */
    private final Date lastChangedDate;

    /**
     * 文件大小
     */
    private final long size;

    /**
     * Note that the parameter order (size before author and date) differs from the field order.
     * The Date is stored as passed, so the caller's instance is shared.
     */
    public SvnEntry(String relativeRootPath, String path, SVNRevision.Number revision, long size, String author, Date date, SVNNodeKind kind) {
        this.relativeRootPath = relativeRootPath;
        this.path = path;
        this.revision = revision;
        this.nodeKind = kind;
        this.lastCommitAuthor = author;
        this.lastChangedDate = date;
        this.size = size;
    }

    /**
     * Always returns false, because property information is not captured when entries are built.
     */
    @Override
    public boolean getHasProps() {
        return false;
    }

    @Override
    public SVNNodeKind getNodeKind() {
        return nodeKind;
    }

    @Override
    public SVNRevision.Number getLastChangedRevision() {
        return revision;
    }

    @Override
    public Date getLastChangedDate() {
        return lastChangedDate;
    }

    @Override
    public String getLastCommitAuthor() {
        return lastCommitAuthor;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public long getSize() {
        return size;
    }

    /**
     * This is the path that SvnVersionStart URL-encodes into each output line, such as
     * "/src/a.js".
     */
    public String getRelativeRootPath() {
        return relativeRootPath;
    }

}
