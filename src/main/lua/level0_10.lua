-- Folder 0, level 10: 2 electron(s), target zone left.
level{ground = "L_Ground3.png", scale = 1.3, target = {2, 138, 233}, score = {2, 16, 32, 64, 5, 6}, clouds = 3,
	{2, 5.79, 2.01, -1.97, -0.97}, {3, 4.86, 2.79, 0.52, -0.78}}
