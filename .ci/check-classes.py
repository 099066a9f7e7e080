#!/usr/bin/env python3
"""Fails when a .java file of the first commit is neither compiled (target/classes, following git's
renames) nor named in README.md as left out of the build. Run after `mvn test`."""
import os
import subprocess
import sys


def git(*args):
    return subprocess.run(['git', *args], capture_output=True, text=True, check=True).stdout


root = 'src/main/java/'
first = git('rev-list', '--max-parents=0', 'HEAD').split()[-1]
moved = {}
for line in git('diff', '-M30%', '--name-status', first, 'HEAD', '--', root).splitlines():
    status, *paths = line.split('\t')
    if status.startswith('R'):
        moved[paths[0]] = paths[1]
readme = open('README.md', encoding='utf-8').read()
missing = []
for path in git('ls-tree', '-r', '--name-only', first, root).splitlines():
    if not path.endswith('.java'):
        continue
    now = moved.get(path, path)
    if not os.path.exists('target/classes/' + now[len(root):-len('.java')] + '.class') \
            and path[len(root):] not in readme:
        missing.append(path)
for path in missing:
    print('neither compiled nor named in README as left out:', path)
print('first-commit classes checked; %d missing' % len(missing))
sys.exit(1 if missing else 0)
